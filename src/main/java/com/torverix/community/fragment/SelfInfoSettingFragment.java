/*
 * Shows the signed-in user's avatar, nickname and phone number from AppDataManager, and lets the
 * user replace the avatar or edit the nickname. An avatar change runs as a chain of activity
 * results: the popup picks camera or gallery, the picture goes to the system crop activity, and
 * the cropped bitmap is saved to a temp file, shown as a thumbnail and uploaded as multipart data.
 * Fields such as mImageView, mTextView, isSmall, imageName and mUri are set by one step and read
 * by the next. So photoChoose must run before the popup, and startPhotoZoomBitmap or
 * startPhotoZoomUri must run before the crop result arrives. The server reply comes back through
 * the handler, which stores the new avatar URL in the cached and saved user record.
 */
package com.torverix.community.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torverix.community.R;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseFragment;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.base.MyImageLoader;
import com.torverix.community.bean.other.CommonBean;
import com.torverix.community.bean.other.UserBean;
import com.torverix.community.business.appsettings.NickNameEditActivity;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.util.FilePaths;
import com.torverix.community.util.MyConfig;
import com.torverix.community.util.Util;
import com.torverix.community.view.SelectPicPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SelfInfoSettingFragment extends BaseFragment {
    @ViewInject(R.id.headPhotoLay)
    RelativeLayout headPhotoLay;
    @ViewInject(R.id.headPhotoImg)
    ImageView headPhotoImg;
    @ViewInject(R.id.nickNameLay)
    RelativeLayout nickNameLay;
    @ViewInject(R.id.nickNameTv)
    TextView nickNameTv;
    @ViewInject(R.id.phoneNumLay)
    RelativeLayout phoneNumLay;
    @ViewInject(R.id.phoneNumTv)
    TextView phoneNumTv;

    /**
     * Built in initViews; its display options are used when the avatar is first loaded, so it must
     * exist before setUserData runs.
     */
    private MyImageLoader myImageLoader = null;
    private String filePath = "";
    private Uri mUri = null;

    public static SelfInfoSettingFragment newInstance(Bundle bundle) {
        SelfInfoSettingFragment fragment = new SelfInfoSettingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; ViewUtils.inject then binds the @ViewInject fields and the
        // @OnClick method, so no view field may be used before this call returns.
        View view = inflater.inflate(R.layout.fragment_selfinfo_setting, null);
        ViewUtils.inject(this, view);
        return view;
    }

    /**
     * Receives HTTP results posted by MyHttpPost, with the request code in msg.what and the
     * response body string in msg.obj. Only the avatar-upload code is handled; other codes, such
     * as the 404 sent when there is no network, fall to default and do nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MyConfig.CODE_CHANGE_HEADIMG:
                    CommonBean baseBean = GsonJsonParser.parseStringToObject((String) msg.obj, CommonBean.class);
                    if (baseBean != null) {
                        // "0" is the success code; the server's Message is shown on both success
                        // and failure, while a null parse result shows nothing.
                        if (baseBean.Result.equals("0")) {
                            Util.getInstance().showToast("" + baseBean.Message);
                            if (baseBean.data != null) {
                                // On success, data carries the new avatar URL, which is written
                                // both to the in-memory user and to saved preferences.
                                String head_url = baseBean.data;
                                UserBean userBean = AppDataManager.getInstance().getUserInfo();
                                userBean.face = head_url;
                                AppDataManager.getInstance().setUserInfo(userBean);
                                AppDataManager.getInstance().saveUserToPref(userBean);
                            }
                        } else {
                            Util.getInstance().showToast("" + baseBean.Message);
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initViews() {
        // Created before setUserData, which needs its display options.
        myImageLoader = new MyImageLoader(R.drawable.ic_launcher, 5);
        setAppTitle();
        setUserData();
    }

    private void setAppTitle() {
        ((BaseTitleBarActivity) getActivity()).getTitleBar().showBackIcon(true);
        ((BaseTitleBarActivity) getActivity()).getTitleBar().setTitle(R.string.self_info_settings);
    }

    private void setUserData() {
        UserBean userBean = AppDataManager.getInstance().getUserInfo();
        // With no stored user, the rows keep their layout defaults.
        if (userBean != null) {
            mImageLoader.displayImage(userBean.face, headPhotoImg, myImageLoader.options);
            nickNameTv.setText(userBean.username);
            phoneNumTv.setText(userBean.mobile);
        }
    }

    /**
     * The avatar row opens the photo popup anchored to headPhotoImg with bitmap cropping (isSmall
     * true). The nickname row starts the editor for a result that onActivityResult writes into
     * nickNameTv.
     */
    @OnClick({R.id.headPhotoLay, R.id.nickNameLay})
    public void onMyClick(View v) {
        switch (v.getId()) {
            case R.id.headPhotoLay:
                photoChoose(headPhotoImg, true);
                break;
            case R.id.nickNameLay:
                Intent intent = new Intent(getActivity(), NickNameEditActivity.class);
                startActivityForResult(intent, NickNameEditActivity.REQUEST_CODE_EDIT_NICK);
                break;
        }
    }

    /**
     * Uploads the file whose path setImageToView stored as headPhotoImg's tag, so that tag must be
     * set first; building a File from a null path throws NullPointerException.
     */
    public void requestChangeHead() {
        if (!Util.getInstance().checkNetworkInfo()) {
            Util.getInstance().showToast("请检查网络连接");
            handler.sendEmptyMessage(404);
        } else {
            UserBean userBean = AppDataManager.getInstance().getUserInfo();
            String photoUploadUrl = "http://community.example/index.php/app/index/changeavatar";
            File imageFile = new File((String) headPhotoImg.getTag());
            List<File> files = new ArrayList<>();
            files.add(imageFile);
            sendPostHead(photoUploadUrl, userBean.id, files);
        }
    }

    /**
     * Builds a multipart body with the user id as "uid". A single file goes in a part named
     * "image"; with several, each non-null file goes in "image0", "image1" and so on, and any that
     * cannot be opened is skipped. The reply reaches handler under CODE_CHANGE_HEADIMG.
     */
    private void sendPostHead(String url, String uid, List<File> files) {
        HttpUtils http = new HttpUtils(60 * 1000);
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        if (files.size() == 1) {
            try {
                params.addBodyParameter("image", new FileInputStream(files.get(0)), files.get(0).length(), files.get(0).getName(), "application/octet-stream");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Util.getInstance().showToast("获取图片失败");
                // A single unreadable file ends the upload here, so no request is sent.
                return;
            }
        } else {
            for (int i = 0; i < files.size(); i++) {
                if (files.get(i) != null) {
                    try {
                        params.addBodyParameter("image" + i, new FileInputStream(files.get(i)), files.get(i).length(), files.get(i).getName(), "application/octet-stream");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        MyHttpPost.getHttp(getActivity(), handler, "http://community.example/index.php/app/index/changeavatar", params, MyConfig.CODE_CHANGE_HEADIMG);
    }

    /**
     * Encodes the bitmap as PNG; the quality value of 100 has no effect because PNG is lossless.
     */
    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    SelectPicPopupWindow menuWindow;
    private String imageName;
    /**
     * Request codes for startActivityForResult: CAMERA and IMAGE come back from the camera and the
     * gallery, PHOTORESOULT and PHOTOURIRESOULT from the two crop variants.
     */
    private static final int CAMERA = 1;
    private static final int IMAGE = 2;
    public static final int PHOTORESOULT = 3;
    public static final int PHOTOURIRESOULT = 4;
    public static final String IMAGE_UNSPECIFIED = "image/*";
    private ImageView mImageView = null;
    private TextView mTextView = null;
    /**
     * Chooses the crop path: true returns a 150x150 bitmap in the result data, false only writes
     * the output file at mUri.
     */
    boolean isSmall = true;
    boolean isNeedShowPic = true;

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The popup closes first, and nothing is started unless checkSDCard passes.
            menuWindow.dismiss();
            if (Util.getInstance().checkSDCard(getActivity())) {
                Util.getInstance().checkFile(FilePaths.IMAGE_TEMP_PATH);
                try {
                    switch (v.getId()) {
                        case R.id.btn_take_photo:
                            // The camera writes to IMAGE_TEMP_PATH/imageName, and onActivityResult
                            // rebuilds the same File from imageName, so imageName must not change
                            // before the CAMERA result comes back.
                            imageName = Util.getInstance().getStringToday() + ".jpg";
                            // 调用手机自带的照相功能
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FilePaths.IMAGE_TEMP_PATH,
                                    imageName)));
                            startActivityForResult(intent, CAMERA);
                            break;
                        case R.id.btn_pick_photo:
                            // Picks any image type from external storage; the chosen Uri arrives
                            // in data.getData().
                            Intent getImage = new Intent(Intent.ACTION_PICK, null);
                            getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                            startActivityForResult(getImage, IMAGE);
                            break;

                        default:
                            break;
                    }
                } catch (ActivityNotFoundException ee) {
                    // Reached when no installed app handles the camera or pick intent.
                    Util.getInstance().showToast("没有可用程序打开");
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The nickname result only updates the label; the other branches form the avatar chain:
        // CAMERA or IMAGE, then crop, then PHOTORESOULT or PHOTOURIRESOULT.
        if (requestCode == NickNameEditActivity.REQUEST_CODE_EDIT_NICK && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String nickNameString = data.getStringExtra(NickNameEditActivity.EDIT_NICK_KEY);
                nickNameTv.setText(nickNameString);
            }
        }
        try {
            if (requestCode == CAMERA && resultCode == Activity.RESULT_OK) {
                File picture = new File(FilePaths.IMAGE_TEMP_PATH, imageName);
                startPhotoZoom(Uri.fromFile(picture), isSmall);
            }
            if (requestCode == IMAGE && resultCode == Activity.RESULT_OK) {
                // A fresh name is made here because setImageToView falls back to
                // IMAGE_TEMP_PATH/imageName when mUri has no path.
                imageName = Util.getInstance().getStringToday() + ".jpg";
                startPhotoZoom(data.getData(), isSmall);
            }
            // Checked without resultCode: if the crop is cancelled and data is null,
            // data.getExtras() throws, and the catch below swallows it, leaving the avatar
            // unchanged.
            if (requestCode == PHOTORESOULT) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap photo = extras.getParcelable("data");
                    setImageToView(photo);
                } else {
                    Toast.makeText(getActivity(), "获取图片失败", Toast.LENGTH_SHORT).show();
                }
            }
            if (requestCode == PHOTOURIRESOULT) {
                if (mUri != null) {
                    // With no target view, the cropped file path is only passed to getImageUri;
                    // otherwise the file at mUri is decoded and handled like a bitmap result.
                    if (mImageView == null && mTextView == null) {

                        String path;
                        if (mUri != null && mUri.getPath().length() > 0) {
                            path = mUri.getPath();
                        } else {
                            path = FilePaths.IMAGE_TEMP_PATH + "/" + imageName;
                        }
                        getImageUri("", path);
                    } else {
                        Bitmap bitmap = Util.getInstance().decodeUriAsBitmap(getActivity(), mUri);
                        setImageToView(bitmap);
                    }
                } else {
                    Toast.makeText(getActivity(), "获取图片失败", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    //照片选择-用于设置头像
    private void photoChoose(ImageView imgView, boolean isSmall) {
        // The shorter overloads all forward to the three-argument photoChoose with null for the
        // views they omit.
        photoChoose(imgView, null, isSmall);
    }

    private void photoChoose(boolean isSmall) {
        photoChoose(null, null, isSmall);
    }

    private void photoChoose(TextView tvView, boolean isSmall) {
        photoChoose(null, tvView, isSmall);
    }

    /**
     * 照片选择
     *
     * @param imgView     view that shows the chosen image
     * @param tvView      view that gets the chosen image as background
     * @param isSmallPath whether the cropped image is returned as bitmap data
     */
    private void photoChoose(ImageView imgView, TextView tvView, boolean isSmallPath) {
        // Stores the target views and crop mode for the later result steps, then shows the popup
        // at bottom center, anchored to the image view, else the text view, else the view that has
        // focus.
        mImageView = imgView;
        mTextView = tvView;
        isSmall = isSmallPath;
        menuWindow = new SelectPicPopupWindow(getActivity(), itemsOnClick);
        menuWindow.showAtLocation(
                imgView == null ? (tvView == null ? getActivity().getCurrentFocus() : mTextView) : mImageView,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @SuppressLint("NewApi")
    private void setImageToView(Bitmap bt) {
        if (bt != null) {

            String path;
            if (mUri != null && mUri.getPath().length() > 0) {
                path = mUri.getPath();
            } else {
                path = FilePaths.IMAGE_TEMP_PATH + "/" + imageName;
            }
            // the cropper may return the bitmap only, without writing the output file that the upload reads
            if (!new File(path).exists()) {
                try {
                    FileOutputStream out = new FileOutputStream(path);
                    bt.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (mImageView != null) {
                // The old tag is passed before it is overwritten, so getImageUri receives both the
                // previous and the new path; requestChangeHead later reads the new tag.
                getImageUri(mImageView.getTag() == null ? "" : (String) mImageView.getTag(), path);
                mImageView.setTag(path);
                mImageView.setImageBitmap(ThumbnailUtils.extractThumbnail(bt, 120, 120));
            } else if (mTextView != null) {
                getImageUri(mTextView.getTag() == null ? "" : (String) mTextView.getTag(), path);
                mTextView.setTag(path);
                mTextView.setBackground(new BitmapDrawable(ThumbnailUtils.extractThumbnail(bt, 120, 120)));
            }
            // The upload runs only for a non-null bitmap, after the file exists on disk.
            requestChangeHead();
        }
    }

    /**
     * Hook that receives the old and new image paths; it does nothing here, and being protected it
     * can be overridden by a subclass.
     */
    protected void getImageUri(String olduri, String newuri) {
    }

    /**
     * Both variants set mUri before starting the crop, so the result step knows where the output
     * file is.
     */
    private void startPhotoZoom(Uri uri, boolean isSmall) {
        if (isSmall) {
            startPhotoZoomBitmap(uri);
        } else {
            startPhotoZoomUri(uri);
        }
    }

    /**
     * 用于直接返回图片的Bitmap数据
     *
     * @param uri
     */
    private void startPhotoZoomBitmap(Uri uri) {
        // Square crop scaled to 150x150, returned as a bitmap under "data" and also directed to
        // the mUri file as JPEG.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        mUri = Uri.fromFile(new File(FilePaths.IMAGE_TEMP_PATH, Util.getInstance().getStringToday() + ".jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, PHOTORESOULT);
    }

    /**
     * 用于返回图片的Uri
     *
     * @param uri
     */
    private void startPhotoZoomUri(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // No output size is given, and with return-data false the result is read only from the
        // file at mUri.
        intent.putExtra("return-data", false);
        mUri = Uri.fromFile(new File(FilePaths.IMAGE_TEMP_PATH, Util.getInstance().getStringToday() + ".jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, PHOTOURIRESOULT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("SelfInfoSettingFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SelfInfoSettingFragment"); //统计页面
    }
}
