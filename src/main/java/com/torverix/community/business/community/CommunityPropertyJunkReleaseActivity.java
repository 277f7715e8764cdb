/*
 * Runs the screen for posting a second-hand item: the user fills in a title, phone, description,
 * original price and transfer price, and attaches up to five photos. A photo is taken with the
 * camera and cropped, or picked from the gallery, and onActivityResult passes its path to
 * getImageUri. getImageUri puts the photo into the grid and uploads it at once. When an upload
 * succeeds, the handler appends the returned URL to picurl, and the first URL also becomes
 * firstimage. release checks the fields and posts them with picurl and firstimage; on success it
 * returns result code 123 and closes. The grid list, picurl and firstimage are shared state, kept
 * in step by getImageUri, showDeleteDlg and the handler.
 */
package com.torverix.community.business.community;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;
import com.torverix.community.R;
import com.torverix.community.adapter.AddPrictureAdapter;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseActivity;
import com.torverix.community.bean.community.BasePayBean;
import com.torverix.community.bean.community.PrictureBean;
import com.torverix.community.bean.community.StateBean;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpConfig;
import com.torverix.community.http.MyHttpParams;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.util.FilePaths;
import com.torverix.community.util.FileUtils;
import com.torverix.community.util.MyConfig;
import com.torverix.community.util.MyLog;
import com.torverix.community.util.Util;
import com.torverix.community.widget.CustomDialog;
import com.umeng.socialize.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>项目名称：MyCommunity</p>
 * <p>类名：CommunityPropertyJunkReleaseActivity </p>
 * <p>类描述：社区服务线下-投废物品-发布 </p>
 *
 */
public class CommunityPropertyJunkReleaseActivity extends BaseActivity{

	@ViewInject(R.id.ll_head)
	RelativeLayout ll_head;
	
	@ViewInject(R.id.junk_release_gv)
	GridView junk_release_gv;
	
	/**
	 * The list always ends with the add-button bean mProctureBean unless five photos are already
	 * shown; the adapter draws every item from list_pricture.
	 */
	private AddPrictureAdapter mPrictureAdapter;//图片适配器
	PrictureBean mProctureBean;
	private List<PrictureBean> list_pricture;
	/**
	 * Cell width in pixels, computed in initpricture so that five cells fit across the screen.
	 */
	private int mPrictureViewSize;
	
	@ViewInject(R.id.junk_release_title)
	EditText junk_release_title;
	@ViewInject(R.id.junk_release_phone)
	EditText junk_release_phone;
	@ViewInject(R.id.junk_release_introduce)
	EditText junk_release_introduce;
	@ViewInject(R.id.junk_release_originalprice)
	EditText junk_release_originalprice;
	@ViewInject(R.id.junk_release_transferprice)
	EditText junk_release_transferprice;
	
	/**
	 * URL of the first successful upload; it is sent with the post and reset when photos are
	 * deleted.
	 */
	private String firstimage = "";
	/**
	 * Comma-separated URLs in upload order; empty means no upload has succeeded yet, which release
	 * rejects.
	 */
	private String picurl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_property_junk_release);
		ViewUtils.inject(this);
		initViews();
	}
	
	private void initViews() {
		setHead(ll_head);
		setTitle(R.string.community_propertyhall_junk);
		setLeft(true);
		initpricture();
	}
	
	/**
	 * 初始化添加图片，主要用于设置高度
	 */
	private void initpricture() {
		// The screen width minus 40dp, split five ways; for example, with a 1080-pixel screen and
		// 40dp equal to 120 pixels, each cell is (1080-120)/5 = 192 pixels.
		mPrictureViewSize=(Util.getInstance().getScreenWidth(this)-Util.getInstance().dip2px(this, 40))/5;
		MyLog.e("图片大小", mPrictureViewSize+"");
		mProctureBean = new PrictureBean();
		mProctureBean.isAddButton=true;
		list_pricture = new ArrayList<PrictureBean>();
		// The grid starts with only the add button, so the first tap opens the photo chooser.
		list_pricture.add(mProctureBean);
		mPrictureAdapter = new AddPrictureAdapter(this, list_pricture);
		mPrictureAdapter.setViewWidth(mPrictureViewSize);
		junk_release_gv.setAdapter(mPrictureAdapter);
	}
	
	@Override
	protected void getImageUri(String olduri, String newuri) {
		super.getImageUri(olduri, newuri);
		// The add button is taken out and re-added after the new photo so that it stays last; from
		// [img1, add] this gives [img1, img2, add], while a fifth photo leaves five photos and no
		// button.
		list_pricture.remove(mProctureBean);
		PrictureBean bean = new PrictureBean();
		bean.isAddButton=false;
		bean.picpath = newuri;
		list_pricture.add(bean);
		if(list_pricture.size()!=5){
			list_pricture.add(mProctureBean);
		}
		mPrictureAdapter.notifyDataSetChanged();
		// The photo shows in the grid before its upload finishes; its URL reaches picurl only when
		// the handler gets a success result.
		uploadImage(newuri);
	}
	
	private void uploadImage(String uri) {
		RequestParams params = MyHttpParams.setParams(new File(uri));
		MyHttpPost.getHttp(this, handler, "http://api.neighborhood.example/index.php/app/Common/uploadJson", params, MyConfig.CODE_IMAGE);
	}
	
	@OnItemLongClick(R.id.junk_release_gv)
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false leaves the long press unconsumed.
		return false;
	}
	
	@OnItemClick(R.id.junk_release_gv)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the add button opens the chooser; tapping a photo asks whether to delete it.
		if(list_pricture.get(position).isAddButton){//最后一个为添加按钮
			photoChoose(false);
		}else{
			showDeleteDlg(position);
		}
	}
	
	/**
	 * 显示删除图片对话框
	 */
	public void showDeleteDlg(final int position) {
	    CustomDialog mCustomDialog = new CustomDialog(this, "确定删除吗", null, getString(R.string.junk_release_delete_photo), new DialogInterface.OnClickListener() {
	        @Override
        	public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	            if(list_pricture.get(position)!=null){
	                list_pricture.remove(position);
	                // Once a photo is removed from a full grid of five, the add button is missing,
	                // so it is put back.
	                if(!list_pricture.contains(mProctureBean)){
	                    list_pricture.add(mProctureBean);
	                }
	                // The same index is removed from the URL list, so grid position and upload
	                // order are assumed to match; for "a,b,c" and position 1 this leaves "a,c"
	                // with firstimage "a".
	                List<String> urls = new ArrayList<String>(Arrays.asList(picurl.split(",")));
	                // If that photo's upload has not come back, the URL list is shorter than the
	                // position and stays unchanged; an empty picurl splits into one empty entry,
	                // so deleting position 0 leaves picurl and firstimage empty.
	                if(position<urls.size()){
	                    urls.remove(position);
	                }
	                picurl = TextUtils.join(",", urls);
	                firstimage = urls.isEmpty() ? "" : urls.get(0);
	                mPrictureAdapter.notifyDataSetChanged();
	            }
	        }
	    }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
	        @Override
        	public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
        	}
    	});
	    mCustomDialog.show();
	}
	
	@OnClick({R.id.junk_release_release})
	public void OnClick(View v){
		if(R.id.junk_release_release==v.getId()){
			release();
		}
	}
	
	private void release(){
		String title = junk_release_title.getText().toString().trim();
		String phone = junk_release_phone.getText().toString().trim();
		String content = junk_release_introduce.getText().toString().trim();
		String originalprice = junk_release_originalprice.getText().toString().trim();
		String transferprice = junk_release_transferprice.getText().toString().trim();
		// Checks run in this order and only the first failing one shows a toast; nothing is sent
		// until all pass.
		if(title.length()==0){
			Util.getInstance().showToast("请填写标题");
		}else if(!Util.getInstance().checkTelPhone(phone)){
			Util.getInstance().showToast("请填写正确的联系电话");
		}else if(content.length()==0){
			Util.getInstance().showToast("请填写宝贝描述");
		}else if(originalprice.length()==0){
			Util.getInstance().showToast("请填写原价");
		}else if(transferprice.length()==0){
			Util.getInstance().showToast("请填写转让价");
		}else if(picurl.length()==0){
			Util.getInstance().showToast("请添加宝贝图片");
		}else{
			Log.e("第一张图片", firstimage);
			Log.e("图片组", picurl);
			// The post carries the current community's id and the logged-in user's id along with
			// the form values and image URLs.
			RequestParams params = MyHttpParams.setParams(
					MyHttpConfig.INTERFACE_PROPERTYJUNK_RELEASE, 
					AppDataManager.getInstance().currentComLocationResBean.type.id, 
					title, phone, content, originalprice, transferprice, picurl, firstimage, AppDataManager.getInstance().getUserInfo().id);
			MyHttpPost.getHttp(this, handler, "http://api.neighborhood.example/index.php/app/index/VintageReleaseUpload", params, MyConfig.CODE_PROPERTYJUNK_RELEASE);
		}
	}
	
	/**
	 * 处理网络返回
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress bar is hidden for every reply, whatever its code.
			cancelPb();
			switch (msg.what) {
			case MyConfig.CODE_IMAGE:
				BasePayBean bean_image = GsonJsonParser.parseStringToObject((String) msg.obj, BasePayBean.class);
				if(bean_image!=null){
					// A Result of "0" means success; the first URL also sets firstimage, later
					// ones get a comma first, so "a" followed by "b" gives "a,b".
					if(bean_image.Result.equals("0")){//上传成功
						if(picurl.length()>0){
							picurl+=",";
						}else{
							firstimage = bean_image.data;
						}
						picurl+=bean_image.data;
					}
				}
				break;
			case MyConfig.CODE_PROPERTYJUNK_RELEASE:
				StateBean bean_state = GsonJsonParser.parseStringToObject((String) msg.obj, StateBean.class);
				if(bean_state!=null){
					Util.getInstance().showToast(bean_state.Message+"");
					if(bean_state.Result.equals("0")){
						Intent intent = new Intent(CommunityPropertyJunkReleaseActivity.this, CommunityPropertyJunkActivity.class);
						// Result code 123 tells the calling screen that a new item was posted,
						// before this screen closes.
						setResult(123, intent);
						finishSelf();
					}
				}
				break;
			}
			
		};
	};
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera saves to the temp file named imageName, which is then sent to the cropper;
        // the cropped bitmap comes back with the PHOTORESOULT code.
        if (requestCode == CAMERA && resultCode == RESULT_OK) { // 拍照返回，进行裁剪
            File picture = new File(FilePaths.IMAGE_TEMP_PATH, imageName);
            startPhotoZoom(Uri.fromFile(picture));
        }
        if (requestCode == IMAGE && resultCode == RESULT_OK) {// 调用系统图库选择图片
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            // The gallery URI is resolved to a file path through the media store's DATA column; if
            // there is no row or column, the path stays null.
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            String picturePath = null;
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (cursor.moveToFirst() && columnIndex >= 0) {
                    picturePath = cursor.getString(columnIndex);
                }
                cursor.close();
            }
            if (picturePath == null) {
                Util.getInstance().showToast("获取图片失败");
                return;
            }
            getImageUri("", picturePath);
        }
        // 取得裁剪后的图片，取消裁剪时没有返回数据
        if (requestCode == PHOTORESOULT && data != null) {
            Bundle extras = data.getExtras();
            Bitmap photo = null;
            if (extras != null) {
                photo = extras.getParcelable("data");
                if (photo == null) {
                    return;
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
                // The bitmap returned by the cropper is written to a file, and that file's path is
                // handled like any other chosen photo.
                String picturePath = FileUtils.getBitmapPath(photo);
                getImageUri("", picturePath);
            }
        }
    }
	
	/**
	 * Starts the system crop screen with a 3:4 aspect ratio; return-data asks for the bitmap in
	 * the "data" extra, which onActivityResult reads.
	 */
	public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 4);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }
}
