/*
 * Maps company IDs "1" to "5" to logo drawables on the given image view.
 */
package com.lorletix.insurance.utils;

import android.widget.ImageView;

import com.lorletix.insurance.R;

/**
 * 按公司ID显示公司标志
 */
public class SetCompanyImage {

	public static void setCompanyImage(String companyId, ImageView iv) {
		// null 或未知ID时不改变
		switch (String.valueOf(companyId)) {
		case "1":
			iv.setImageResource(R.drawable.bg_life_logo);
			break;
		case "2":
			iv.setImageResource(R.drawable.bg_ping_logo);
			break;
		case "3":
			iv.setImageResource(R.drawable.bg_ala_logo);
			break;
		case "4":
			iv.setImageResource(R.drawable.bg_cpic_logo);
			break;
		case "5":
			iv.setImageResource(R.drawable.bg_xc_logo);
			break;
		}
	}
}
