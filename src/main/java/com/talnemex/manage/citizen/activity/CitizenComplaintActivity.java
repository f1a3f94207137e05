/*
 * Builds a complaint form where the user enters text, an address and a phone number, picks a
 * parent category and then a sub-category from lists fetched from the server, attaches up to three
 * files, and posts it all as one multipart request. Each capture method (photo, video, voice)
 * writes its target path into path[pathIndex] before starting. The matching result handler
 * (onActivityResult, or the record button's finger-up) reads that slot back, appends it to paths,
 * adds a thumbnail tile to mGridView and moves pathIndex on with freeSlot(). Each tile's delete
 * dialog removes its entry from paths by matching its own slot. Permission requests resume the
 * blocked action in onRequestPermissionsResult, and a one-shot AMap location fix fills the address
 * field and the coordinates sent on submit.
 */
package com.talnemex.manage.citizen.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.talnemex.manage.citizen.APP;
import com.talnemex.manage.citizen.LecoConstant;
import com.talnemex.manage.citizen.R;
import com.talnemex.manage.citizen.UrlConstant;
import com.talnemex.manage.citizen.adapter.CategoryAdapter;
import com.talnemex.manage.citizen.bean.TCategory;
import com.talnemex.manage.citizen.http.AsyncHttpTask;
import com.talnemex.manage.citizen.http.HttpMultipartEntity;
import com.talnemex.manage.citizen.http.HttpNameValuePairParams;
import com.talnemex.manage.citizen.util.LecoUtils;
import com.talnemex.manage.citizen.util.MLog;
import com.talnemex.manage.citizen.view.CustomSinnper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 市民投诉页面
 */

public class CitizenComplaintActivity extends AppCompatActivity implements View.OnClickListener, AMapLocationListener {

    /**
     * Non-null only while a recording runs. The touch handler relies on isLongClick, not on a null
     * test, to know a recorder exists, so record() clears that flag whenever it has to release the
     * recorder on failure.
     */
    private MediaRecorder mediaRecorder;
    private ImageView mBack;
    private TextView mTitle;
    private EditText mContent;
    private EditText mAddress;
    private EditText mPhone;
    private CustomSinnper customSinnper;
    private CustomSinnper customSinnper2;
    private ImageView mChoosepic;
    private ImageView mPaizhao;
    private ImageView mVideo;
    private ImageView mLuyin;
    private ImageView mTousu;
    private Button mSubmit;
    private LayoutInflater inflater;
    private View view;
    private View view2;
    private ListView lv;
    private ListView lv2;
    private CategoryAdapter categoryAdapter;
    private CategoryAdapter categoryAdapter2;
    /**
     * Parent categories from getParentCategory; the first spinner's positions index straight into
     * this list, so its order must match its adapter's.
     */
    private List<TCategory> mTCategories = new ArrayList<>();
    /**
     * Sub-categories of the chosen parent, replaced by getCategoryInfo on each parent change; the
     * second spinner's positions index into it.
     */
    private List<TCategory> mTCategories2 = new ArrayList<>();
    /**
     * Id of the chosen sub-category, or -1 while none is chosen. check() refuses to submit at -1,
     * and picking a parent resets it to -1 so an id from the previous parent's list cannot be
     * sent.
     */
    private int tousuid = -1;

    /**
     * Set only when a long press actually calls record(). The touch listener acts on ACTION_UP
     * just while it is true, so a short tap or a press refused at the attachment limit never
     * reaches the stop call.
     */
    private boolean isLongClick = false;
    /**
     * Last File built for a capture target or a re-encoded PNG; each user assigns it before use.
     */
    private File file;

    /**
     * One slot per attachment, indexed by pathIndex. A capture or recording writes its target path
     * here before it starts, and the result handler reads it back from the same slot, so pathIndex
     * must not move between the two steps. The three slots match the three-attachment limit;
     * pathIndex is path.length while all three hold attachments.
     */
    private String[] path = new String[3];
    private String yp_path = "";
    private int pathIndex = 0;

    /**
     * Attached file paths in the order they were added. Its size enforces the three-attachment
     * limit and its order decides which file goes out as file1, file2 or file3; deleting an entry
     * shifts the later ones down.
     */
    private List<String> paths = new ArrayList<>();

    private LinearLayout mGridView;//文件视图列表
    /**
     * Request codes let onActivityResult tell which launched activity returned; they only need to
     * differ from one another.
     */
    private static final int REQUEST_CAPTURE_IMAGE = 1001;// 表示调用照相机拍照
    private static final int REQUEST_CAPTURE_VIDEO = 1002;// 表示调用视频拍摄
    private static final int REQUEST_CHOOSE = 1003;// 表示选择本地图片

    //申请动态权限
    private static final int PERMISSION_REQ_CAMERA = 123;
    private static final int PERMISSION_REQ_LOACATION = 124;
    private static final int PERMISSION_REQ_STORAGE = 125;
    /**
     * Video asks for the same CAMERA permission as a photo but under its own code, so the grant
     * starts video capture rather than a photo.
     */
    private static final int PERMISSION_REQ_VIDEO = 126;


    /**
     * Built on the first local() call and reused for later fixes; onDestroy stops and frees it.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Stay 0.0 until a successful fix arrives, and are sent with the complaint as they stand.
     */
    private double latitude;
    private double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.citizen_complaint_layout);
        initUI();
        APP.getInstance().addActivity(CitizenComplaintActivity.this);
    }

    private void initUI() {
        inflater = LayoutInflater.from(this);
        // Two separate popup layouts, each with its own ListView; lv and lv2 receive the same
        // adapters as the two spinners once their data arrives.
        view = inflater.inflate(R.layout.popup, null);
        view2 = inflater.inflate(R.layout.popup, null);
        lv = (ListView) view.findViewById(R.id.lv);
        lv2 = (ListView) view2.findViewById(R.id.lv);

        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mContent = (EditText) findViewById(R.id.complaint_content);
        mAddress = (EditText) findViewById(R.id.address);
        mPhone = (EditText) findViewById(R.id.phone);

        customSinnper = (CustomSinnper) findViewById(R.id.part);
        customSinnper2 = (CustomSinnper) findViewById(R.id.type);
        mGridView = (LinearLayout) findViewById(R.id.imgs);

        mChoosepic = (ImageView) findViewById(R.id.choose_pic);
        mPaizhao = (ImageView) findViewById(R.id.paizhao);
        mVideo = (ImageView) findViewById(R.id.video);
        mLuyin = (ImageView) findViewById(R.id.luyin);
        mTousu = (ImageView) findViewById(R.id.tousu_addr);
        mSubmit = (Button) findViewById(R.id.submit);

        mTitle.setText("市民投诉");
        // Prefilled from LecoUtils.getPhoneNum; the user may edit it, and check() only requires it
        // to be non-empty.
        mPhone.setText(LecoUtils.getPhoneNum(getBaseContext()));

        // Parent categories are requested only here, so with no network at creation the first
        // spinner gets no adapter for the life of this screen.
        if (LecoUtils.isNetworkAvailable(getBaseContext())) {
            getParentCategory(0);
        }

        // If location is already allowed the one-shot fix starts at once; otherwise
        // onRequestPermissionsResult starts it once the user grants.
        boolean has_permission = (ContextCompat.checkSelfPermission(CitizenComplaintActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED);

        if (!has_permission) {
            //申请定位权限
            ActivityCompat.requestPermissions(CitizenComplaintActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_REQ_LOACATION);
        } else {
            local();
        }


        mBack.setOnClickListener(this);
        mChoosepic.setOnClickListener(this);
        mPaizhao.setOnClickListener(this);
        mVideo.setOnClickListener(this);
        mLuyin.setOnClickListener(this);
        mTousu.setOnClickListener(this);
        mSubmit.setOnClickListener(this);

        // Picking a parent clears the chosen sub-category and its label before the new
        // sub-categories load, because the old id belongs to the previous parent. i indexes
        // mTCategories, which backs this spinner's adapter.
        customSinnper.setOnItemSeletedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                MLog.e("选部门");
                tousuid = -1;
                customSinnper2.setText("请选择类别");
                if (LecoUtils.isNetworkAvailable(getBaseContext())) {
                    getCategoryInfo(0, mTCategories.get(i).getId());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // i indexes mTCategories2, which getCategoryInfo refilled in the same order as the adapter
        // it handed this spinner.
        customSinnper2.setOnItemSeletedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                tousuid = (mTCategories2.get(i).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A View keeps one click listener, so this replaces the activity listener set above; a tap
        // that ends before the long-press timeout shows only this hint and records nothing.
        mLuyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getBaseContext(), "录音时间不能太短", Toast.LENGTH_SHORT).show();
            }
        });

        // Returning true consumes the long press, so the click listener's hint does not also fire
        // when the finger lifts after recording.
        mLuyin.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // At the limit no recording starts, and any recorder still running is stopped and
                // released.
                if (paths.size() >= 3) {
                    Toast.makeText(getBaseContext(), "最多只能上传3个附件", Toast.LENGTH_SHORT).show();
                    if (mediaRecorder != null) {
                        mediaRecorder.stop();
                        mediaRecorder.release();
                        mediaRecorder = null;
                    }
                } else {
                    isLongClick = true;
                    record();
                }

                return true;
            }
        });

        // Returning false lets the view's own touch handling go on, and that handling is what
        // detects both the long press and the tap; returning true here would stop both listeners
        // above from firing.
        mLuyin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (isLongClick) {
                    switch (motionEvent.getAction()) {               //获取触摸动作
                        case MotionEvent.ACTION_UP://释放按钮
                            isLongClick = false;
                            mediaRecorder.stop();
                            mediaRecorder.release();
                            mediaRecorder = null;

                            // path[pathIndex] still names the file record() set up, because
                            // pathIndex moves only after the tile is added.
                            paths.add(path[pathIndex]);

                            // Taken before pathIndex moves on, so the delete dialog later looks up
                            // this attachment's own slot.
                            final int index = pathIndex;

                            WindowManager wm = getWindowManager();
                            // Each tile is square, a third of the screen width less 10 px; on a
                            // 1080 px wide display that is 1080 / 3 - 10 = 350 px.
                            int width = wm.getDefaultDisplay().getWidth() / 3 - 10;
                            int height = wm.getDefaultDisplay().getWidth() / 3 - 10;
                            final View view = View.inflate(getBaseContext(), R.layout.yuyin_img, null);
                            view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                            final ImageView imageView1 = (ImageView) view.findViewById(R.id.img);

                            imageView1.setPadding(5, 5, 5, 5);
                            imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView1.setImageResource(R.mipmap.luyin);
                            mGridView.addView(view);

                            // Moves to the next unused slot so the next capture gets its own path;
                            // with three attachments it becomes 3.
                            pathIndex = freeSlot();

                            imageView1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialog.Builder Builder = new AlertDialog.Builder(CitizenComplaintActivity.this);
                                    final String[] items = new String[]{"删除"};
                                    Builder.setItems(items, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Finds the entry equal to this attachment's slot path
                                            // and removes the first match together with its tile.
                                            for (int j = 0; j < paths.size(); j++) {
                                                if (paths.get(j).equals(path[index])) {
                                                    MLog.e("删除" + paths.get(j));
                                                    paths.remove(paths.get(j));//移除文件路径
                                                    mGridView.removeView(view);
                                                    break;
                                                }
                                            }
                                            // pathIndex moves to a slot that no kept attachment
                                            // uses, so the next capture overwrites none of them.
                                            pathIndex = freeSlot();
                                        }
                                    });
                                    Builder.show();
                                }
                            });

                            break;
                    }
                }
                return false;
            }

        });
    }

    /**
     * The first slot whose path is not among the attachments, or path.length when all three are.
     */
    private int freeSlot() {
        // Example: path = {a, b, c} with paths = [a, c] gives 1; with all three attached it gives
        // 3, which the callers' size checks treat as full. A slot holding a cancelled capture's
        // path counts as free, since that path never entered paths.
        int slot = 0;
        while (slot < path.length && paths.contains(path[slot])) {
            slot++;
        }
        return slot;
    }

    /**
     * 录音
     */
    private void record() {
        // MediaRecorder must be configured in this order (source, output format, encoder, output
        // file, then prepare and start); calls out of order throw IllegalStateException.
        mediaRecorder = new MediaRecorder();
        // 设置音频录入源
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 设置录音格式
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        // 设置音频编码
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // 设置录音文件的保存路径
        path[pathIndex] = LecoConstant.SDCARD_PATH_SOURCE + "leco_" + System.currentTimeMillis() + ".amr";
        // The slot is filled before recording starts so the finger-up handler reads the same path
        // back.
        mediaRecorder.setOutputFile(path[pathIndex]);
        try {
            // 准备、开始
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // On failure the recorder is released and isLongClick cleared, so lifting the finger
            // neither stops a recorder that never started nor adds an attachment.
            mediaRecorder.release();
            mediaRecorder = null;
            isLongClick = false;
        } catch (IOException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
            isLongClick = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        WindowManager wm = getWindowManager();
        // Same square tile size as the voice tiles, a third of the screen width less 10 px.
        int width = wm.getDefaultDisplay().getWidth() / 3 - 10;
        int height = wm.getDefaultDisplay().getWidth() / 3 - 10;

        // A cancelled capture is ignored. The path it wrote into its slot never joins paths, so
        // freeSlot still treats that slot as free and the next capture overwrites it.
        if (resultCode == RESULT_OK) {
            String strVideoPath;
            switch (requestCode) {
                case REQUEST_CAPTURE_IMAGE:
                    MLog.e("图片路径 = " + path[pathIndex]);
                    // The camera wrote its image to path[pathIndex] through EXTRA_OUTPUT; the
                    // bitmap loaded here at 600 by 600 serves both as the tile image and as the
                    // content of the uploaded file.
                    Bitmap bitmap = LecoUtils.getImageThumbnail(path[pathIndex], 600, 600);
                    ImageView imageView = new ImageView(getBaseContext());
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                    imageView.setPadding(5, 5, 5, 5);
                    imageView.setImageBitmap(bitmap);
                    mGridView.addView(imageView);

                    // The slot is repointed to a fresh PNG holding that bitmap, so the upload
                    // sends this re-encoded copy and the camera's own file is no longer
                    // referenced. A failed open is only logged, and the new path is attached all
                    // the same.
                    path[pathIndex] = LecoConstant.SDCARD_PATH_PHOTO + "leco_" + System.currentTimeMillis() + ".png";
                    file = new File(path[pathIndex]);
                    //重新生成的图片
                    FileOutputStream fos = null;
                    try {
                        try {
                            fos = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } finally {
                        // Flush and close sit in finally so the stream is released even if
                        // compress throws.
                        if (fos != null) {
                            try {
                                fos.flush();
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    paths.add(path[pathIndex]);

                    // The slot number is kept for the delete dialog before pathIndex moves on.
                    final int index = pathIndex;
                    pathIndex = freeSlot();

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog.Builder Builder = new AlertDialog.Builder(CitizenComplaintActivity.this);
                            final String[] items = new String[]{"删除"};
                            Builder.setItems(items, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    for (int j = 0; j < paths.size(); j++) {
                                        if (paths.get(j).equals(path[index])) {
                                            MLog.e("删除" + paths.get(j));
                                            paths.remove(paths.get(j));//移除文件路径
                                            mGridView.removeView(imageView);
                                            break;
                                        }
                                    }
                                    pathIndex = freeSlot();
                                }
                            });
                            Builder.show();
                        }
                    });

                    break;
                case REQUEST_CAPTURE_VIDEO:
                    // handle video file
                    strVideoPath = path[pathIndex];
                    if (!TextUtils.isEmpty(strVideoPath)) {
                        MLog.e("strVideoPath = " + strVideoPath);
                        // A MICRO_KIND frame fills the tile; unlike photos, the video file itself
                        // is attached unchanged rather than re-encoded.
                        Bitmap bitmap2 = LecoUtils.getVideoThumbnail(strVideoPath, 50, 50, MediaStore.Video.Thumbnails.MICRO_KIND);
                        final View view = View.inflate(getBaseContext(), R.layout.video_img, null);
                        ImageView imageView2 = (ImageView) view.findViewById(R.id.img);
                        imageView2.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                        imageView2.setPadding(5, 5, 5, 5);
                        imageView2.setImageBitmap(bitmap2);
                        mGridView.addView(view);
                        paths.add(path[pathIndex]);

                        final int index2 = pathIndex;
                        pathIndex = freeSlot();

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AlertDialog.Builder Builder = new AlertDialog.Builder(CitizenComplaintActivity.this);
                                final String[] items = new String[]{"删除"};
                                Builder.setItems(items, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        for (int j = 0; j < paths.size(); j++) {
                                            if (paths.get(j).equals(path[index2])) {
                                                MLog.e("删除" + paths.get(j));
                                                paths.remove(paths.get(j));//移除文件路径
                                                mGridView.removeView(view);
                                                break;
                                            }
                                        }
                                        pathIndex = freeSlot();
                                    }
                                });
                                Builder.show();
                            }
                        });
                    }
                    break;
                case REQUEST_CHOOSE:
                    strVideoPath = "";
                    // With no returned intent nothing is attached.
                    if (data != null) {
                        MLog.e("图片路径 = " + data.getData().getPath());
                        Uri uri = data.getData();
                        // A file: URI already carries the path, so its prefix is stripped; any
                        // other URI is resolved through the MediaStore DATA column. If neither
                        // yields a path, strVideoPath stays empty.
                        if (uri != null && uri.getScheme().compareTo("file") == 0) {
                            strVideoPath = uri.toString().replace("file://", "");
                        } else if (uri != null) {
                            String[] proj = {MediaStore.Images.Media.DATA};

                            // 从媒体库查询图片路径
                            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                            if (cursor != null) {
                                // 获取图片路径所在列的索引
                                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                // 将光标移至开头 ，这个很重要，不小心很容易引起越界
                                if (cursor.moveToFirst()) {
                                    // 最后根据索引值获取图片路径
                                    strVideoPath = cursor.getString(column_index);
                                }
                                cursor.close();
                            }
                        }

                        // index3 keeps the slot number; the slot itself is overwritten below with
                        // the PNG path, which is what the delete dialog then matches.
                        final int index3 = pathIndex;
                        MLog.e("图片路径 = path[pathIndex] = " + strVideoPath);

                        // As with camera photos, the picked image is decoded at 600 by 600 and
                        // saved as a new PNG, and that copy, not the picked file, is uploaded.
                        Bitmap bitmap3 = LecoUtils.getImageThumbnail(strVideoPath, 600, 600);
                        final ImageView imageView3 = new ImageView(getBaseContext());
                        imageView3.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                        imageView3.setPadding(5, 5, 5, 5);
                        imageView3.setImageBitmap(bitmap3);
                        mGridView.addView(imageView3);

                        path[pathIndex] = LecoConstant.SDCARD_PATH_PHOTO + "leco_" + System.currentTimeMillis() + ".png";
                        file = new File(path[pathIndex]);
                        //重新生成的图片
                        FileOutputStream fos2 = null;
                        try {
                            try {
                                fos2 = new FileOutputStream(file);
                                bitmap3.compress(Bitmap.CompressFormat.PNG, 100, fos2);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        } finally {
                            if (fos2 != null) {
                                try {
                                    fos2.flush();
                                    fos2.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }


                        paths.add(path[pathIndex]);
                        // The slot now holds the PNG path that was just attached, so freeSlot
                        // skips it.
                        pathIndex = freeSlot();

                        imageView3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AlertDialog.Builder Builder = new AlertDialog.Builder(CitizenComplaintActivity.this);
                                final String[] items = new String[]{"删除"};
                                Builder.setItems(items, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        for (int j = 0; j < paths.size(); j++) {
                                            if (paths.get(j).equals(path[index3])) {
                                                MLog.e("删除" + paths.get(j));
                                                paths.remove(paths.get(j));//移除文件路径
                                                mGridView.removeView(imageView3);
                                                break;
                                            }
                                        }
                                        pathIndex = freeSlot();
                                    }
                                });
                                Builder.show();
                            }
                        });

                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        boolean has_permission;
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                if (LecoUtils.isNetworkAvailable(getBaseContext())) {
                    // Attachments fill file1 to file3 in the order they sit in paths. Deleting the
                    // first of three, for example, sends the former second and third as file1 and
                    // file2 and leaves file3 empty, which saveComplaint then skips.
                    String f1 = "";
                    String f2 = "";
                    String f3 = "";

                    if (paths.size() > 0) {
                        f1 = paths.get(0);
                    }

                    if (paths.size() > 1) {
                        f2 = paths.get(1);
                    }

                    if (paths.size() > 2) {
                        f3 = paths.get(2);
                    }

                    // check() shows a toast for the first missing field and returns false, so
                    // nothing is sent.
                    if (check()) {
                        saveComplaint(
                                LecoUtils.md5(LecoUtils.getMac()),
                                mContent.getText().toString(),
                                mPhone.getText().toString(),
                                tousuid,
                                latitude,
                                longitude,
                                mAddress.getText().toString(),
                                f1,
                                f2,
                                f3);
                    }
                } else {
                    Toast.makeText(getBaseContext(), "网络不可用", Toast.LENGTH_SHORT).show();
                }
                // The keyboard is hidden whether or not the submission went ahead.
                LecoUtils.hideInput(getBaseContext(), view);
                break;
            case R.id.choose_pic:
                // Each attachment action refuses once three are attached; without the needed
                // permission it asks, and the action resumes from onRequestPermissionsResult.
                if (paths.size() >= 3) {
                    Toast.makeText(getBaseContext(), "最多只能上传3个附件", Toast.LENGTH_SHORT).show();
                } else {
                    //读取相册权限申请
                    has_permission = (ContextCompat.checkSelfPermission(CitizenComplaintActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED);
                    //有权限没有通过
                    if (!has_permission) {
                        //申请WRITE_EXTERNAL_STORAGE权限
                        ActivityCompat.requestPermissions(CitizenComplaintActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PERMISSION_REQ_STORAGE);
                    } else {//有权限已经通过
                        choosePicture();
                    }
                }
                break;
            case R.id.paizhao:
                if (paths.size() >= 3) {
                    Toast.makeText(getBaseContext(), "最多只能上传3个附件", Toast.LENGTH_SHORT).show();
                } else {
                    //拍照权限申请
                    has_permission = (ContextCompat.checkSelfPermission(CitizenComplaintActivity.this, android.Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED);
                    if (!has_permission) {//没有权限，申请权限。
                        ActivityCompat.requestPermissions(CitizenComplaintActivity.this, new String[]{android.Manifest.permission.CAMERA},
                                PERMISSION_REQ_CAMERA);
                    } else {//已有权限
                        capturePicture();
                    }
                }
                break;
            case R.id.video:
                if (paths.size() >= 3) {
                    Toast.makeText(getBaseContext(), "最多只能上传3个附件", Toast.LENGTH_SHORT).show();
                } else {
                    //视频录制权限申请
                    has_permission = (ContextCompat.checkSelfPermission(CitizenComplaintActivity.this, android.Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED);
                    if (!has_permission) {//没有权限，申请权限。
                        ActivityCompat.requestPermissions(CitizenComplaintActivity.this, new String[]{android.Manifest.permission.CAMERA},
                                PERMISSION_REQ_VIDEO);
                    } else {//已有权限
                        captureVideo();
                    }
                }
                break;
            // Tapping the location button runs a fresh one-shot fix, which overwrites the address
            // field and coordinates when it succeeds.
            case R.id.tousu_addr:
                //定位权限申请
                has_permission = (ContextCompat.checkSelfPermission(CitizenComplaintActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED);
                if (!has_permission) {//没有权限，申请权限。
                    ActivityCompat.requestPermissions(CitizenComplaintActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSION_REQ_LOACATION);
                } else {//已有权限
                    local();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each request asks for a single permission, so only grantResults[0] is checked; a denial
        // does nothing.
        switch (requestCode) {
            case PERMISSION_REQ_CAMERA:
                // The length check covers an interrupted request, which reports empty arrays.
                if (grantResults != null && grantResults.length > 0 &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    capturePicture();
                }
                break;
            case PERMISSION_REQ_VIDEO:
                if (grantResults != null && grantResults.length > 0 &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    captureVideo();
                }
                break;
            case PERMISSION_REQ_LOACATION:
                if (grantResults != null && grantResults.length > 0 &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    local();
                }
                break;
            case PERMISSION_REQ_STORAGE:
                if (grantResults != null && grantResults.length > 0 &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    choosePicture();
                }
                break;
        }
    }

    /**
     * Fields are checked in order content, address, phone, sub-category, and only the first
     * missing one is reported. Text is not trimmed, so an entry of spaces passes.
     */
    private boolean check() {
        boolean is = false;
        if (TextUtils.isEmpty(mContent.getText().toString())) {
            Toast.makeText(getBaseContext(), "请输入投诉内容", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mAddress.getText().toString())) {
            Toast.makeText(getBaseContext(), "请输入投诉地点", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mPhone.getText().toString())) {
            Toast.makeText(getBaseContext(), "请输入您的手机号", Toast.LENGTH_SHORT).show();
        } else if (tousuid == -1) {
            Toast.makeText(getBaseContext(), "请选择类别", Toast.LENGTH_SHORT).show();
        } else {
            is = true;
        }
        return is;
    }

    /**
     * 保存写下投诉
     */
    private void saveComplaint(String user_md5, String content, String phone, int category_id,
                               double latitude, double longitude, String address, String file1, String file2, String file3) {

        // AlertDialog installs its own layout when first shown, so the progress layout is set
        // after show() to replace it, and the hint view can be found only after that.
        final AlertDialog alertDialog = new AlertDialog.Builder(CitizenComplaintActivity.this).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);
        TextView hint_content = (TextView) alertDialog.findViewById(R.id.hint_content);
        hint_content.setText("正在提交投诉...");

        // Text and numbers go in as plain parts; each non-empty attachment path is added as a file
        // part under file1 to file3.
        HttpMultipartEntity params = new HttpMultipartEntity();
        params.add("user_md5", user_md5);
        params.add("content", content);
        params.add("phone", phone);
        params.add("category_id", category_id);
        params.add("latitude", latitude);
        params.add("longitude", longitude);
        params.add("address", address);

        if (!TextUtils.isEmpty(file1)) {
            params.addFile("file1", file1);
        }

        if (!TextUtils.isEmpty(file2)) {
            params.addFile("file2", file2);
        }

        if (!TextUtils.isEmpty(file3)) {
            params.addFile("file3", file3);
        }

        AsyncHttpTask asyncHttpTask = new AsyncHttpTask(getBaseContext());
        // onComplete closes the progress dialog first, so it also closes when the body is not
        // valid JSON.
        asyncHttpTask.asyncHttpPostMultipartTask(UrlConstant.saveComplaint, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                alertDialog.dismiss();
                MLog.e("saveComplaint = " + result);

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    // Code 200 means success: a toast is shown and the screen closes. Any other
                    // code shows the server's msg and keeps the form filled so the user can submit
                    // again.
                    if (jsonObject.getInt("code") == 200) {
                        Toast.makeText(getBaseContext(), "投诉成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(getBaseContext(), "" + msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops updates and frees the client; clearing the field keeps any later local() call from
        // reusing the destroyed client.
        if (null != mlocationClient) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * 设置定位
     */
    private void local() {
        // The client and its one-shot, battery-saving options are built once; later calls only
        // restart it, and each start delivers a single fix to onLocationChanged.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();

            //设置定位监听
            mlocationClient.setLocationListener(this);
            //是否只定位一次,默认为false
            mLocationOption.setOnceLocation(true);
            //设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            //给定位客户端对象设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            //启动定位
            mlocationClient.startLocation();
        } else {
            mlocationClient.startLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Error code 0 is success: the address field is overwritten with the fix's address and
            // the coordinates stored. On failure only a log line is written, so the fields keep
            // their earlier values, 0.0 if no fix has succeeded.
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                mAddress.setText(amapLocation.getAddress());
                latitude = amapLocation.getLatitude();
                longitude = amapLocation.getLongitude();
            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //保存图片路径
        if (pathIndex < path.length) {
            outState.putString("filePath", path[pathIndex]);
        }
        Log.d("raid_log", "onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After recreation the fields start fresh, so pathIndex is 0 and path[0] is empty; the
        // saved target goes into that slot, where onActivityResult reads it. The attachment list
        // is not restored.
        if (TextUtils.isEmpty(path[pathIndex])) {
            path[pathIndex] = savedInstanceState.getString("filePath");
        }
        Log.d("raid_log", "onRestoreInstanceState");
    }

    /**
     * 跳转到照相页
     */
    public void capturePicture() {
        // The timestamped name gives each capture its own file, and EXTRA_OUTPUT tells the camera
        // app to write the image there.
        path[pathIndex] = LecoConstant.SDCARD_PATH_PHOTO + "leco_" + System.currentTimeMillis() + ".png";
        file = new File(path[pathIndex]);
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
    }

    /**
     * 跳转到视频录制页
     */
    public void captureVideo() {
        // Videos go under SDCARD_PATH_SOURCE like voice recordings, while photos go under
        // SDCARD_PATH_PHOTO.
        path[pathIndex] = LecoConstant.SDCARD_PATH_SOURCE + "leco_" + System.currentTimeMillis() + ".mp4";

        file = new File(path[pathIndex]);
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        // Quality 0 asks for low quality; the limits are 15 seconds and 1024 * 1024 * 10 =
        // 10,485,760 bytes.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        // 设置视频录制的最长时间
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15);
        // 设置视频最大允许大小
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024 * 1024 * 10);
        startActivityForResult(intent, REQUEST_CAPTURE_VIDEO);
    }

    /**
     * 从相册中选照片
     */
    public void choosePicture() {
        // The picker returns a URI rather than a path; onActivityResult turns it into a file path.
        Intent getImage = new Intent();
        getImage.setType("image/*");
        getImage.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(getImage, REQUEST_CHOOSE);
    }


    /**
     * 获取一级投诉类别
     */
    private void getParentCategory(int status) {

        HttpNameValuePairParams params = new HttpNameValuePairParams();
        // status is passed through as given; initUI sends 0.
        params.add("status", status);

        AsyncHttpTask asyncHttpTask = new AsyncHttpTask(getBaseContext());
        // Entries are appended to mTCategories, and the adapter is built even for an empty array;
        // a non-200 code or malformed JSON leaves the first spinner without an adapter.
        asyncHttpTask.asyncHttpPostTask(UrlConstant.getParentCategory, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                MLog.e("getParentCategory = " + result);

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 200) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.getJSONObject(i);

                                // Each key is required: a missing one throws JSONException and
                                // ends parsing before the adapter is set, leaving any entries
                                // already appended in the list.
                                int id = object.getInt("id");
                                String name = object.getString("name");
                                String introduce = object.getString("introduce");
                                String create_time = object.getString("create_time");
                                String update_time = object.getString("update_time");

                                TCategory bean = new TCategory();
                                bean.setId(id);
                                bean.setName(name);
                                bean.setIntroduce(introduce);
                                bean.setCreate_time(create_time);
                                bean.setUpdate_time(update_time);

                                mTCategories.add(bean);
                            }
                        }

                        categoryAdapter = new CategoryAdapter(getBaseContext(), mTCategories);
                        lv.setAdapter(categoryAdapter);
                        customSinnper.setAdapter(categoryAdapter);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取子投诉类别
     */
    private void getCategoryInfo(int status, int id) {

        HttpNameValuePairParams params = new HttpNameValuePairParams();
        params.add("status", status);
        // p_id carries the id of the parent chosen in the first spinner.
        params.add("p_id", id);

        AsyncHttpTask asyncHttpTask = new AsyncHttpTask(getBaseContext());
        asyncHttpTask.asyncHttpPostTask(UrlConstant.getCategoryInfo, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                MLog.e("getCategoryInfo = " + result);

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 200) {
                        // The old list is cleared only on a 200 reply, so a failed request leaves
                        // the previous parent's sub-categories on screen while tousuid is already
                        // -1.
                        mTCategories2.clear();
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.getJSONObject(i);

                                int id = object.getInt("id");
                                String name = object.getString("name");
                                String introduce = object.getString("introduce");
                                // emp_id and handling_time are read as ints; a missing or
                                // non-numeric value ends parsing before the adapter is set.
                                int emp_id = object.getInt("emp_id");
                                int handling_time = object.getInt("handling_time");
                                String create_time = object.getString("create_time");
                                String update_time = object.getString("update_time");

                                TCategory bean = new TCategory();
                                bean.setId(id);
                                bean.setName(name);
                                bean.setIntroduce(introduce);
                                bean.setEmp_id(emp_id);
                                bean.setHandling_time(handling_time);
                                bean.setCreate_time(create_time);
                                bean.setUpdate_time(update_time);

                                mTCategories2.add(bean);
                            }
                        }

                        categoryAdapter2 = new CategoryAdapter(getBaseContext(), mTCategories2);
                        lv2.setAdapter(categoryAdapter2);
                        customSinnper2.setAdapter(categoryAdapter2);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * ListView显示文件选择的图片
     */
    class GridImgAdapater extends BaseAdapter {
        /**
         * Fixed at construction from imagePaths.size(), so later changes to that list do not
         * change the count.
         */
        int size = 0;
        private String strperson, strtime;
        private List<String> imagePaths = new ArrayList<>();

        public GridImgAdapater() {

        }

        public GridImgAdapater(List<String> imagePaths) {
            this.imagePaths = imagePaths;
            this.size = this.imagePaths.size();
        }

        @Override
        public int getCount() {
            // 0 paths give 1 cell; 1 to 5 give one extra cell after the images, e.g. 3 give 4;
            // exactly 6 give 6; more than 6 give 0.
            int newsize = 0;
            if (size == 0) {
                newsize = 1;
            } else if (size > 0 && size < 6) {
                newsize = size + 1;
            } else if (size == 6) {
                newsize = size;
            }
            return newsize;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh holder is made on each call but replaced by the tagged one when a view is
            // recycled.
            viewHolder holder = new viewHolder();

            if (convertView == null) {
                convertView = View.inflate(getBaseContext(), R.layout.img_item, null);
                holder.img = (ImageView) convertView.findViewById(R.id.img);

                convertView.setTag(holder);
            } else {
                holder = (viewHolder) convertView.getTag();
            }
            // The cell at position == size, the extra one when fewer than six paths exist, gets no
            // image; every other cell loads imagePaths[position] at 240 by 240.
            if (size == 6 || (size >= 0 && size < 6 && position != size)) {
                holder.img.setImageBitmap(LecoUtils.getBitmapFromUrl(imagePaths.get(position), 240.0, 240.0));
            }

            return convertView;
        }

        class viewHolder {
            public ImageView img;
        }
    }

}
