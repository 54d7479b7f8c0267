/*
 * Shows and edits the stored user's profile. setFieldValues fills the avatar, nickname, account
 * and company from the cached User. The rows open an image picker, a nickname dialog or the
 * password screen. A picked image is shown, saved locally under the account and uploaded, and a
 * confirmed nickname is posted to the server. Both replies come back through OnHttpTaskSuccess,
 * which changes the stored user only after the server reports success, so the user field must be
 * loaded by setFieldValues before any row is tapped.
 */
package com.lorletix.insurance.view.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletix.insurance.R;
import com.lorletix.insurance.action.Action;
import com.lorletix.insurance.base.AbsActivity;
import com.lorletix.insurance.constant.Constants;
import com.lorletix.insurance.net.HttpTaskResult;
import com.lorletix.insurance.utils.CompanyUtil;
import com.lorletix.insurance.utils.FileUitl;
import com.lorletix.insurance.utils.PhotoUtil;
import com.lorletix.insurance.utils.ToastUtil;
import com.lorletix.insurance.utils.UploadImageUtil;
import com.lorletix.insurance.utils.User;
import com.lorletix.insurance.utils.UserInfoUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人资料：头像、昵称、修改密码
 */
public class PersonInformationActivity extends AbsActivity implements View.OnClickListener {
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult to
	 * recognise the picker's result.
	 */
	private static final int PICK_PHOTO = 1;
	private ImageView ivPhoto;
	private TextView tvNiceName;
	private User user;
	/**
	 * Nickname typed in the dialog, kept until the server replies so OnHttpTaskSuccess can store
	 * and show the same value.
	 */
	private String niceName;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.myself_personal_information);
	}

	@Override
	protected void initViews() {
		showView(findViewById(R.id.txt_title), getString(R.string.Myself_Information), 2);
		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
		tvNiceName = (TextView) findViewById(R.id.tvNiceName);
		findViewById(R.id.llPhoto).setOnClickListener(this);
		findViewById(R.id.llNiceName).setOnClickListener(this);
		findViewById(R.id.llPassword).setOnClickListener(this);
	}

	@Override
	protected void setFieldValues() {
		// Every later handler reads the account and salesID from this cached User.
		user = UserInfoUtil.getUserInfo(this);
		// A cached avatar for this account replaces the layout's image only when getSaleBitmap
		// finds one.
		Bitmap bt = PhotoUtil.getSaleBitmap(user.getAccount());
		if (bt != null) {
			ivPhoto.setImageBitmap(bt);
		}
		tvNiceName.setText(user.getNiceName());
		((TextView) findViewById(R.id.tvAcount)).setText(user.getAccount());
		// The company name is looked up only when a company ID is set, and the ID string is parsed
		// to the int that the lookup takes.
		if (!"".equals(user.getCompanyID())) {
			((TextView) findViewById(R.id.tvCompany)).setText(CompanyUtil.getCompanyName(this, Integer.parseInt(user.getCompanyID())));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llPhoto: // 头像
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_PHOTO);
			break;
		case R.id.llNiceName: // 昵称
			showNiceNameDialog();
			break;
		case R.id.llPassword: // 修改密码
			// The password screen gets the salesID as the "SalesID" extra.
			startActivity(new Intent(this, UpdatePasswordActivity.class).putExtra("SalesID", user.getSalesID()));
			break;
		case R.id.btn_head_return:
			finish();
			break;
		}
	}

	private void showNiceNameDialog() {
		View view = getLayoutInflater().inflate(R.layout.update_sales_nicename, null);
		final EditText etNiceName = (EditText) view.findViewById(R.id.etNiceName);
		// Prefills the current nickname so the user edits it rather than retyping it.
		etNiceName.setText(user.getNiceName());
		new AlertDialog.Builder(this).setTitle(getString(R.string.update_name)).setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						niceName = etNiceName.getText().toString().trim();
						try {
							JSONObject json = new JSONObject();
							json.put("salesID", user.getSalesID());
							json.put("name", niceName);
							// The "updateName" tag given here is the value that OnHttpTaskSuccess
							// compares result.type against to recognise this reply.
							new Action(getHttpTaskHandler(), "updateName").action(Constants.UPDATE_SALES_INFO, json);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores cancelled picks, other request codes and a missing result Intent.
		if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null) {
			try {
				// decodeStream returns null for content it cannot decode, and then nothing is
				// shown, saved or uploaded; any exception, such as an unopenable stream, is only
				// printed.
				Bitmap bmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
				if (bmp != null) {
					ivPhoto.setImageBitmap(bmp);
					PhotoUtil.saveBitmap(bmp, user.getAccount());
					Map<String, String> params = new HashMap<String, String>();
					// t, a and p are sent as upload parameters, and p holds a JSON object with the
					// salesID.
					params.put("t", "sales_SalesAccount");
					params.put("a", "uploadPhoto");
					params.put("p", new JSONObject().put("salesID", user.getSalesID()).toString());
					// The file sent is the account-named file under the "photo" directory, read
					// after saveBitmap has run, and it is uploaded under the name account +
					// ".jpg".
					String path = new File(FileUitl.getSDCardDir("photo"), user.getAccount()).getPath();
					UploadImageUtil.getInstance().uploadFile(user.getAccount() + ".jpg", path, params, getHttpTaskHandler());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The superclass still receives every result, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void OnHttpTaskSuccess(HttpTaskResult result) {
		// Upload replies are recognised by result.from being "photo" and nickname replies by
		// result.type being "updateName"; any other reply is ignored here.
		boolean photo = "photo".equals(result.from);
		if (!photo && !"updateName".equals(result.type)) {
			return;
		}
		// i stays 0 when the response is not JSON or lacks c.result, so such replies count as
		// failures; for example, {"c":{"result":1}} gives 1 and reports success.
		int i = 0;
		try {
			i = new JSONObject(result.response).getJSONObject("c").getInt("result");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (photo) {
			ToastUtil.toastshow(this, i > 0 ? "上传成功" : "上传失败");
		} else if (i > 0) {
			// The stored user is changed and persisted only on success, which keeps local data in
			// step with the server.
			user.setNiceName(niceName);
			UserInfoUtil.setUserInfo(this, user);
			tvNiceName.setText(niceName);
			ToastUtil.toastshow(this, "修改成功");
		} else {
			ToastUtil.toastshow(this, "修改失败");
		}
	}
}
