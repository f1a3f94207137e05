/*
 * Shows one complaint passed in from the search list: its text, creation time, address, phone, a
 * status label, any reply, and up to three attachments. onCreate reads the bean before building
 * the screen. initUI fills the fixed views, then turns each non-empty attachment path into a tile
 * in mFiles. Tapping a tile opens an image or video in another app, or plays audio in place
 * through the Player. The Player follows the activity's lifecycle: onPause pauses it, and
 * onDestroy stops it and drops it.
 */
package com.talnemex.manage.citizen.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talnemex.manage.citizen.APP;
import com.talnemex.manage.citizen.R;
import com.talnemex.manage.citizen.UrlConstant;
import com.talnemex.manage.citizen.bean.SearchBean;
import com.talnemex.manage.citizen.util.Player;
import com.squareup.picasso.Picasso;

public class SearchDetailActivity extends AppCompatActivity {
    /**
     * The complaint being shown, taken from the "bean" extra that SearchActivity sets. initUI uses
     * it without a null check, so the activity must be started with that extra.
     */
    private SearchBean bean;

    private ImageView mBack;

    private TextView mTitle;

    private TextView mContent;

    private TextView mCreateTime;

    private TextView mAddress;

    private TextView mPhone;

    private TextView mStatus;

    private TextView mReplyContent;

    private TextView mReplyTime;

    private LinearLayout mFiles;

    /**
     * Plays audio attachments. It is created in onCreate, paused in onPause, and stopped and
     * cleared in onDestroy.
     */
    private Player player;
    /**
     * Built in code and never added to the layout. It exists only to be passed to Player.
     */
    private SeekBar seekBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent=getIntent();
        if(intent!=null){
            // The extra is read before setContentView and initUI, because initUI fills the views
            // from it.
            bean=(SearchBean)intent.getSerializableExtra("bean");
        }
        setContentView(R.layout.search_detail_layout);

        seekBar = new SeekBar(getBaseContext());
        player = new Player(seekBar);
        initUI();
        APP.getInstance().addActivity(this);
    }

    /**
     * 初始化界面
     */
    private void initUI(){
        mBack=(ImageView)findViewById(R.id.back);
        mTitle=(TextView)findViewById(R.id.title);
        mContent=(TextView)findViewById(R.id.content);
        mCreateTime=(TextView)findViewById(R.id.createTime);
        mAddress=(TextView)findViewById(R.id.address);
        mPhone=(TextView)findViewById(R.id.phone);
        mStatus=(TextView)findViewById(R.id.status);
        mReplyContent=(TextView)findViewById(R.id.replay_content);
        mReplyTime=(TextView)findViewById(R.id.replay_time);
        mFiles=(LinearLayout)findViewById(R.id.files);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitle.setText("市民投诉");

        if(!TextUtils.isEmpty(bean.getContent())) {
            // The eight leading spaces indent the first line like a paragraph. Empty content
            // leaves the layout's own text in place.
            mContent.setText("        "+bean.getContent());
        }

        mCreateTime.setText(bean.getCreate_time());

        mAddress.setText(bean.getAddress());

        mPhone.setText(bean.getPhone());

        String statusText="";
        // Status codes 0 to 5 map to fixed labels. Any other code leaves the label empty rather
        // than failing.
        switch (bean.getStatus()){
            case 0:
                statusText="未处理";
                break;
            case 1:
                statusText="核实";
                break;
            case 2:
                statusText="延期";
                break;
            case 3:
                statusText="处理";
                break;
            case 4:
                statusText="驳回";
                break;
            case 5:
                statusText="完成";
                break;
            default:
                break;
        }

        mStatus.setText(""+statusText);

        if(!TextUtils.isEmpty(bean.getContent_reply())) {
            mReplyContent.setText("        "+bean.getContent_reply());
        }

        // Without a reply time the view is set to GONE so it takes no space. An empty reply text,
        // by contrast, keeps its view as laid out.
        if(!TextUtils.isEmpty(bean.getReply_time())) {
            mReplyTime.setText(bean.getReply_time());
        }else{
            mReplyTime.setVisibility(View.GONE);
        }
        WindowManager wm= getWindowManager();
        // Tiles are square, a third of the display width less 10 px, so three fit in a row. On a
        // 1080 px wide display each is 350 by 350.
        int width = wm.getDefaultDisplay().getWidth()/3-10;
        int height =width;

        // file1, file2 and file3 go through the same three-way check, each adding at most one tile
        // to mFiles, in that order. The stored value is a path appended to UrlConstant.SERVER_URL.
        // The type comes from the lower-cased extension, so PHOTO.JPG counts as an image. Any
        // other extension adds no tile.
        if(!TextUtils.isEmpty(bean.getFile1())){
            if (bean.getFile1().toLowerCase().endsWith(".jpg")||bean.getFile1().toLowerCase().endsWith(".png")) {
                ImageView imageView=new ImageView(getBaseContext());
                imageView.setLayoutParams(new LinearLayout.LayoutParams(width,height));
                imageView.setPadding(5,5,5,5);
                // Picasso fetches the image and scales it to 100 by 100 with a centre crop, then
                // it is drawn stretched to the larger tile.
                Picasso.with(getBaseContext()).load(UrlConstant.SERVER_URL + bean.getFile1()).resize(100,100).centerCrop().into(imageView);
                mFiles.addView(imageView);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri mUri = Uri.parse(UrlConstant.SERVER_URL + bean.getFile1());
                        intent.setDataAndType(mUri,"image/*");
                        startActivity(intent);
                    }
                });
            }else if(bean.getFile1().toLowerCase().endsWith(".mp4")||bean.getFile1().toLowerCase().endsWith(".3gp")||bean.getFile1().toLowerCase().endsWith(".mov")){
                View view= View.inflate(getBaseContext(),
                        R.layout.video_img, null);
                // Only the inner image is sized, with RelativeLayout params. The inflated root is
                // added to mFiles without params of its own. Its layout loads no frame from the
                // server, so the tile is the same for every video.
                ImageView image=(ImageView)view.findViewById(R.id.img);
                image.setLayoutParams(new RelativeLayout.LayoutParams(width,height));
                image.setPadding(5,5,5,5);
                mFiles.addView(view);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri mUri = Uri.parse(UrlConstant.SERVER_URL + bean.getFile1());
                        intent.setDataAndType(mUri,"video/*");
                        startActivity(intent);
                    }
                });
            }else if(bean.getFile1().toLowerCase().endsWith(".amr")||bean.getFile1().toLowerCase().endsWith(".mp3")){
                View view= View.inflate(getBaseContext(),
                        R.layout.yuyin_img, null);
                // Here the whole inflated view is sized to the tile. Its image is the fixed
                // recording icon, and nothing is loaded from the server until the tap.
                view.setLayoutParams(new ViewGroup.LayoutParams(width,height));
                ImageView imageView=(ImageView)view.findViewById(R.id.img);
                imageView.setPadding(5,5,5,5);
                imageView.setImageResource(R.mipmap.luyin);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mFiles.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Audio plays in place through the shared Player, so leaving the screen
                        // pauses or stops it through the lifecycle methods below.
                        player.playUrl(UrlConstant.SERVER_URL + bean.getFile1());
                    }
                });
            }
        }

        // Second attachment, same rules as file1. Its listeners read bean at click time, so the
        // URL always matches this slot.
        if(!TextUtils.isEmpty(bean.getFile2())){
            if (bean.getFile2().toLowerCase().endsWith(".jpg")||bean.getFile2().toLowerCase().endsWith(".png")) {
                ImageView imageView=new ImageView(getBaseContext());
                imageView.setLayoutParams(new LinearLayout.LayoutParams(width,height));
                imageView.setPadding(5,5,5,5);
                Picasso.with(getBaseContext()).load(UrlConstant.SERVER_URL + bean.getFile2()).resize(100,100).centerCrop().into(imageView);
                mFiles.addView(imageView);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri mUri = Uri.parse(UrlConstant.SERVER_URL + bean.getFile2());
                        intent.setDataAndType(mUri,"image/*");
                        startActivity(intent);
                    }
                });
            }else if(bean.getFile2().toLowerCase().endsWith(".mp4")||bean.getFile2().toLowerCase().endsWith(".3gp")||bean.getFile2().toLowerCase().endsWith(".mov")){
                View view= View.inflate(getBaseContext(),
                        R.layout.video_img, null);
                ImageView image=(ImageView)view.findViewById(R.id.img);
                image.setLayoutParams(new RelativeLayout.LayoutParams(width,height));
                image.setPadding(5,5,5,5);
                mFiles.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri mUri = Uri.parse(UrlConstant.SERVER_URL + bean.getFile2());
                        intent.setDataAndType(mUri,"video/*");
                        startActivity(intent);
                    }
                });
            }else if(bean.getFile2().toLowerCase().endsWith(".amr")||bean.getFile2().toLowerCase().endsWith(".mp3")){
                View view= View.inflate(getBaseContext(),
                        R.layout.yuyin_img, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(width,height));
                ImageView imageView=(ImageView)view.findViewById(R.id.img);
                imageView.setPadding(5,5,5,5);
                imageView.setImageResource(R.mipmap.luyin);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mFiles.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        player.playUrl(UrlConstant.SERVER_URL + bean.getFile2());
                    }
                });
            }
        }

        // Third and last attachment. A bean with all three file fields empty, or with unknown
        // extensions, leaves mFiles with no children.
        if(!TextUtils.isEmpty(bean.getFile3())){
            if (bean.getFile3().toLowerCase().endsWith(".jpg")||bean.getFile3().toLowerCase().endsWith(".png")) {
                ImageView imageView=new ImageView(getBaseContext());
                imageView.setLayoutParams(new LinearLayout.LayoutParams(width,height));
                imageView.setPadding(5,5,5,5);
                Picasso.with(getBaseContext()).load(UrlConstant.SERVER_URL + bean.getFile3()).resize(100,100).centerCrop().into(imageView);
                mFiles.addView(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri mUri = Uri.parse(UrlConstant.SERVER_URL + bean.getFile3());
                        intent.setDataAndType(mUri,"image/*");
                        startActivity(intent);
                    }
                });
            }else if(bean.getFile3().toLowerCase().endsWith(".mp4")||bean.getFile3().toLowerCase().endsWith(".3gp")||bean.getFile3().toLowerCase().endsWith(".mov")){
                View view= View.inflate(getBaseContext(),
                        R.layout.video_img, null);
                ImageView image=(ImageView)view.findViewById(R.id.img);
                image.setLayoutParams(new RelativeLayout.LayoutParams(width,height));
                image.setPadding(5,5,5,5);
                mFiles.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri mUri = Uri.parse(UrlConstant.SERVER_URL + bean.getFile3());
                        intent.setDataAndType(mUri,"video/*");
                        startActivity(intent);
                    }
                });
            }else if(bean.getFile3().toLowerCase().endsWith(".amr")||bean.getFile3().toLowerCase().endsWith(".mp3")){
                View view= View.inflate(getBaseContext(),
                        R.layout.yuyin_img, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(width,height));
                ImageView imageView=(ImageView)view.findViewById(R.id.img);
                imageView.setPadding(5,5,5,5);
                imageView.setImageResource(R.mipmap.luyin);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mFiles.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        player.playUrl(UrlConstant.SERVER_URL + bean.getFile3());
                    }
                });
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here stops audio from going on after the screen leaves the foreground.
        if(player!=null){
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback and drops the reference. The null checks here and in onPause skip the
        // Player once it is gone.
        if(player!=null){
            player.stop();
            player=null;
        }
    }
}
