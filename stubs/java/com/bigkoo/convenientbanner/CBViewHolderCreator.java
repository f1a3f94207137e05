// Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner), which can't be had here.
// Here: makes one page holder (a Holder) for each page of a ConvenientBanner.
package com.bigkoo.convenientbanner;

public interface CBViewHolderCreator<Holder> {

    Holder createHolder();
}
