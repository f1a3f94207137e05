// Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner), which can't be had here.
// Here: the page holder a ConvenientBanner asks for each page's view and fills with its data.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.view.View;

public interface Holder<T> {

    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
