/*
 * Agreement dialog that enables its Agree button only while both the terms box and the
 * privacy-policy box are checked. Each checkbox listener stores its state in a flag and calls
 * setAgreeButton, which recomputes the button from both flags. Tapping either underlined label
 * opens TarmsOfUseActivity, with the "isPolicyMode" extra choosing which text it shows. Back
 * presses and outside touches are ignored, so the Agree and Disagree listeners passed in by the
 * caller decide what happens next.
 */
package com.cylazo.dionote.util.sync;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.TarmsOfUseActivity;

public class TermsOfUseDlg extends Dialog {

	Context mContext = null;
	private CheckBox mTermsCheckBox = null;
	private CheckBox mPolicyCheckBox = null;
	/**
	 * Mirrors of the two checkbox states; both start false, so Agree starts disabled.
	 */
	boolean mIsCheckedTerms;
	boolean mIsCheckedPolicy;
	private TextView mTermskTextView = null;
	private TextView mPolicyTextView = null;
	private Button mBtnAgree = null;
	private Button mBtnDisagree = null;

	/**
	 * Supplied by the caller and attached in initView; a null listener leaves that button without
	 * a click action.
	 */
	private View.OnClickListener mOnClickAgreeListener = null;
	private View.OnClickListener mOnClickDisagreeListener = null;

	public TermsOfUseDlg(Context context,
			View.OnClickListener onClickAgreeListener,
			View.OnClickListener onClickDisagreeListener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);

		setContentView(R.layout.dialog_terms_of_use);
		mContext = context;
		mOnClickAgreeListener = onClickAgreeListener;
		mOnClickDisagreeListener = onClickDisagreeListener;
		mIsCheckedTerms = false;
		mIsCheckedPolicy = false;
		// Must run after setContentView, because initView looks up views from the inflated layout.
		initView();
	}

	private void initView() {
		mBtnAgree = (Button) findViewById(R.id.btn_agree);
		if (mOnClickAgreeListener != null) {
			mBtnAgree.setOnClickListener(mOnClickAgreeListener);
		}

		mBtnDisagree = (Button) findViewById(R.id.btn_disagree);
		if (mOnClickDisagreeListener != null) {
			mBtnDisagree.setOnClickListener(mOnClickDisagreeListener);
		}

		mTermskTextView = (TextView) findViewById(R.id.text_terms);
		// false selects the terms text; the policy label below passes true.
		mTermskTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, TarmsOfUseActivity.class);
				i.putExtra("isPolicyMode", false);
				mContext.startActivity(i);
			}
		});
		SpannableString content = new SpannableString(
				mContext.getString(R.string.terms_of_use));
		// The span covers the whole string, from 0 to its length, so the entire label is
		// underlined.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		mTermskTextView.setText(content);

		mTermsCheckBox = (CheckBox) findViewById(R.id.checkbox_terms);
		mTermsCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Store the flag before recomputing, because setAgreeButton reads both
						// flags.
						mIsCheckedTerms = isChecked;
						setAgreeButton();
					}
				});

		mPolicyTextView = (TextView) findViewById(R.id.text_policy);
		mPolicyTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, TarmsOfUseActivity.class);
				i.putExtra("isPolicyMode", true);
				mContext.startActivity(i);
			}
		});
		SpannableString contentPolicy = new SpannableString(
				mContext.getString(R.string.privacy_policy));
		contentPolicy.setSpan(new UnderlineSpan(), 0, contentPolicy.length(), 0);
		mPolicyTextView.setText(contentPolicy);

		mPolicyCheckBox = (CheckBox) findViewById(R.id.checkbox_policy);
		mPolicyCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						mIsCheckedPolicy = isChecked;
						setAgreeButton();
					}
				});

		// Runs once at setup so that Agree is disabled before the user touches either box.
		setAgreeButton();
	}

	/**
	 * Agree is enabled only when both boxes are checked; unchecking either one disables it again.
	 */
	final void setAgreeButton() {
		if (mIsCheckedTerms && mIsCheckedPolicy) {
			mBtnAgree.setEnabled(true);
		} else {
			mBtnAgree.setEnabled(false);
		}
	}

	/**
	 * Empty override, so the back key never dismisses the dialog; together with
	 * setCanceledOnTouchOutside(false), closing it is left to the caller's code.
	 */
	@Override
	public void onBackPressed() {
	}

}
