/*
 * Full-screen viewer for a record image: initViews loads the bitmap named by the "image" Intent
 * extra through PhotoUtil.getRecordBitmap, and any tap on the image closes the screen.
 */
package com.lorletix.insurance.view.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorletix.insurance.R;
import com.lorletix.insurance.base.BaseVActivity;
import com.lorletix.insurance.utils.PhotoUtil;

/**
 * 记录图片查看，点击关闭
 */
public class RecordPictureShowActivity extends BaseVActivity implements View.OnClickListener {

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.record_picture_show_layout);
	}

	@Override
	protected void initViews() {
		ImageView iv = (ImageView) findViewById(R.id.iv_record_picture_show_image);
		iv.setImageBitmap(PhotoUtil.getRecordBitmap(getIntent().getStringExtra("image")));
		iv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
