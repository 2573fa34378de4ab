/*
 * Shows the fields read from an ID card by OCR in a form, lets the user correct the fields the
 * parameters allow, and then does one of three things: starts the face-liveness screen, sends the
 * liveness request with the corrections, or posts only the corrections. onCreate reads the
 * parameters and OCR text from the launching intent and uses the display and modify flag sets to
 * choose which rows are visible and which are editable. onNewIntent refreshes the form when a new
 * OCR result is delivered. On confirm, postModifyInfo builds a JSON diff of the changed fields,
 * and both the liveness request and the modify request carry it. On destroy, tracking events
 * record the page result and which fields were edited, and a close report is sent only if some
 * branch set sendCloseCommand before finishing.
 */
package com.belleria.faceu.sdk.common.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belleria.faceu.sdk.common.BitmapInstance;
import com.belleria.faceu.sdk.common.R;
import com.belleria.faceu.sdk.common.api.ApiErrorCode;
import com.belleria.faceu.sdk.common.api.BusinessCloseAsyncTask;
import com.belleria.faceu.sdk.common.api.IdCardOcrRequest;
import com.belleria.faceu.sdk.common.api.LivenessRequest;
import com.belleria.faceu.sdk.common.api.ModifyIDCardOcrAsyncTask;
import com.belleria.faceu.sdk.common.dialog.LivenessWaitDialog;
import com.belleria.faceu.sdk.common.dialog.SelectSexDialog;
import com.belleria.faceu.sdk.common.dialog.SelectValidDateDialog;
import com.belleria.faceu.sdk.common.dialog.SureAndCancelDialog;
import com.belleria.faceu.sdk.common.inf.CommonEngine;
import com.belleria.faceu.sdk.common.inf.ErrorCode;
import com.belleria.faceu.sdk.common.inf.TrackEventBean;
import com.belleria.faceu.sdk.common.inf.TrackEventList;
import com.belleria.faceu.sdk.common.model.IDCardText;
import com.belleria.faceu.sdk.common.model.NewIDCardInFo;
import com.belleria.faceu.sdk.common.model.SpecifyParms;
import com.belleria.faceu.sdk.common.service.FaceidLivenessService;
import com.belleria.faceu.sdk.common.tool.IdCardUtil;
import com.belleria.faceu.sdk.common.view.CircleImageView;

import java.util.Calendar;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays the idcard results
 */
public class ZQCardInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Which card sides were recognised, read from the parameters: 51 shows front and back, 48
	 * shows only the back, and any other value shows only the front with its extra rows already
	 * expanded.
	 */
	private int idCardOperation;
	/**
	 * When auth is on and this is true, confirming hands the edited name and ID number to the
	 * liveness screen instead of sending the liveness request from here.
	 */
	private boolean mIsOCRFirst;
	/**
	 * Edited values, read from the fields on confirm; the gender and birth values are also written
	 * by their pickers while the screen is open.
	 */
	private String mNewGender;
	private String mNewRace;
	private String mNewBirth;
	private String mNewAddress;
	private String mNewIssuedBy;
	private EditText mEtName;
	private EditText mEtCardNo;
	private LinearLayout mLlOtherInfo;
	private CircleImageView mIvHeader;
	private LinearLayout mLlGender;
	private LinearLayout mLlRace;
	private LinearLayout mLlAddress;
	private LinearLayout mLlBirth;
	private LinearLayout mLlIssuedby;
	private LinearLayout mLlStartDate;
	private LinearLayout mLlEndDate;
	private LinearLayout mLlFrontInfo;
	private LinearLayout mLlBackInfo;
	private ImageView mIvCardDivider;
	private RelativeLayout mRlHeader;
	private IDCardText mIdCardText;
	private SpecifyParms mSpecifyParms;
	private EditText mEtGender;
	private EditText mEtNation;
	private EditText mEtAddress;
	private EditText mEtPolice;
	private EditText mEtBirth;
	private EditText mEtEnddate;
	private EditText mEtStartdate;
	private TextView mTvLoadmore;
	private ImageView mIvLoadmore;
	/**
	 * Flipped by the load-more row; true while the extra front rows are expanded.
	 */
	private boolean mIsStrench;
	/**
	 * Flags of rows to show, taken from the parameters: 0 shows the face photo, and the score flag
	 * constants select the other rows. It must be non-null, because onCreate calls contains on it
	 * directly.
	 */
	private Set<Integer> mDispalyInfo;
	/**
	 * Flags of fields the user may edit; the ID number check on confirm runs only when the ID
	 * number flag is in this set.
	 */
	private Set<Integer> mModifyInfo;
	private TextView mTvFrontRetry;
	private TextView mTvBackRetry;
	/**
	 * Working date for the picker: set to today before the picker opens, then to the chosen date
	 * with the month shifted into 1–12.
	 */
	int mYear;
	int mMonth;
	int mDay;
	/**
	 * The two halves of the validity period: split from the OCR text on '-', replaced by the
	 * pickers or by '长期', and joined again with '-' when sent.
	 */
	private String mStartDate;
	private String mEndDate;
	private boolean mAuth;
	private LinearLayout mLlLivenessTip;
	/**
	 * Passed in by the launcher and used as the start time of the liveness_detect tracking event.
	 */
	private String mStartLivenessTime;
	private LivenessWaitDialog mLivenessWaitDialog;

	/**
	 * These values feed the sdk_close event written in onDestroy. sendCloseCommand must be set
	 * before finish(), or no close report is sent. closeSdkType is 4 on result paths, 1 on user
	 * cancel and 2 on timeouts.
	 */
	protected String closeErrorCode = "";
	protected boolean sendCloseCommand = false;
	private int closeSdkType = 4;

	/**
	 * Flag values that are matched against the display and modify sets from the parameters; each
	 * one selects one card field's row.
	 */
	private static final Integer NAME_SCORE_FLAG = 1;
	private static final Integer ID_NO_SCORE_FLAG = 2;
	private static final Integer GENDER_SCORE_FLAG = 3;
	private static final Integer RACE_SCORE_FLAG = 4;
	private static final Integer BIRTH_SCORE_FLAG = 5;
	private static final Integer ADDRESS_SCORE_FLAG = 6;
	private static final Integer ISSUED_BY_SCORE_FLAG = 7;
	private static final Integer VALID_DATE_SCORE_FLAG = 8;

	/**
	 * Set on confirm when a field differs from its OCR value; resultPage reports each one as
	 * status 1 or 0.
	 */
	private boolean modifyName;
	private boolean modifyIdNo;
	private boolean modifyGender;
	private boolean modifyRace;
	private boolean modifyBirth;
	private boolean modifyAddress;
	private boolean modifyIssuedBy;
	private boolean modifyValidDate;
	/**
	 * True after the back path is taken and false after confirm; resultPage uses it to pick the
	 * result_page status.
	 */
	private boolean useCancel;
	/**
	 * Creation time, used as the start time of the result_page event.
	 */
	private Long mStartTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the window features are fixed once content is
		// set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_zq_cardinfo);
		mStartTime = System.currentTimeMillis();

		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		LinearLayout mLlLoadmore = (LinearLayout) findViewById(R.id.ll_loadmore);
		TextView tv_sure = (TextView) findViewById(R.id.tv_sure);
		mIvHeader = (CircleImageView) findViewById(R.id.iv_header);
		mLlOtherInfo = (LinearLayout) findViewById(R.id.ll_other_info);
		mEtName = (EditText) findViewById(R.id.et_name);
		mEtCardNo = (EditText) findViewById(R.id.et_cardno);
		mEtGender = (EditText) findViewById(R.id.et_gender);
		mEtNation = (EditText) findViewById(R.id.et_nation);
		mEtAddress = (EditText) findViewById(R.id.et_address);
		mEtPolice = (EditText) findViewById(R.id.et_police);
		mEtBirth = (EditText) findViewById(R.id.et_birth);
		mEtEnddate = (EditText) findViewById(R.id.et_enddate);
		mEtStartdate = (EditText) findViewById(R.id.et_startdate);
		mTvLoadmore = (TextView) findViewById(R.id.tv_loadmore);
		mIvLoadmore = (ImageView) findViewById(R.id.iv_loadmore);
		mLlFrontInfo = (LinearLayout) findViewById(R.id.ll_front_info);
		mLlBackInfo = (LinearLayout) findViewById(R.id.ll_back_info);
		mIvCardDivider = (ImageView) findViewById(R.id.iv_card_divider);
		mRlHeader = (RelativeLayout) findViewById(R.id.rl_header);
		mLlLivenessTip = (LinearLayout) findViewById(R.id.ll_liveness_tip);

		mLlGender = (LinearLayout) findViewById(R.id.ll_gender);
		mLlRace = (LinearLayout) findViewById(R.id.ll_race);
		mLlBirth = (LinearLayout) findViewById(R.id.ll_birth);
		mLlAddress = (LinearLayout) findViewById(R.id.ll_address);
		mLlIssuedby = (LinearLayout) findViewById(R.id.ll_issuedby);
		mLlStartDate = (LinearLayout) findViewById(R.id.ll_startdate);

		mLlEndDate = (LinearLayout) findViewById(R.id.ll_enddate);

		mTvFrontRetry = (TextView) findViewById(R.id.tv_front_retry);
		mTvBackRetry = (TextView) findViewById(R.id.tv_back_retry);

		ll_back.setOnClickListener(this);
		tv_sure.setOnClickListener(this);
		mLlLoadmore.setOnClickListener(this);
		mTvFrontRetry.setOnClickListener(this);
		mTvBackRetry.setOnClickListener(this);

		// The launching intent must carry extras holding specify_parms, the OCR text and the
		// liveness start time; getExtras() is used without a check.
		Bundle bundle = this.getIntent().getExtras();
		mSpecifyParms = (SpecifyParms) bundle.getSerializable("specify_parms");
		mIdCardText = (IDCardText) bundle.getSerializable("idcardtext");
		mStartLivenessTime = bundle.getString("mStartLivenessTime");

		// Assignment
		if (mIdCardText != null) {
			mEtName.setText(mIdCardText.getName());
			mEtCardNo.setText(mIdCardText.getIdNo());
			mEtGender.setText(mIdCardText.getGender());
			mEtNation.setText(mIdCardText.getRace());
			mEtAddress.setText(mIdCardText.getAddress());
			mEtBirth.setText(mIdCardText.getBirth());
			mEtPolice.setText(mIdCardText.getIssuedBy());

			// The validity text is split on '-', so 'A-B' gives a start of 'A' and an end of 'B'.
			// A value with no '-' throws at split[1], which is caught; in that case mStartDate is
			// already set and mEndDate stays null.
			if (!TextUtils.isEmpty(mIdCardText.getValidDate())) {
				try {
					String[] split = mIdCardText.getValidDate().split("-");
					mStartDate = split[0];
					mEndDate = split[1];
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		if (mSpecifyParms != null) {
			mAuth = mSpecifyParms.isAuth();
			idCardOperation = mSpecifyParms.getIdCardOperation();
			mIsOCRFirst = mSpecifyParms.isOcr_first();
			mDispalyInfo = mSpecifyParms.getDisplayInfo();
			mModifyInfo = mSpecifyParms.getModifyInfo();
		}

		// The face photo is looked up by order id in a per-order bitmap holder and may be null.
		Bitmap faceBitmap = BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getFaceBitmap();
		// Only auth combined with OCR-first leads on to face capture, so only then does the button
		// read as a next step and the liveness tip appear.
		if (mAuth) {
			if (mIsOCRFirst) {
				tv_sure.setText("下一步,人脸拍摄");
				mLlLivenessTip.setVisibility(View.VISIBLE);
			} else {
				tv_sure.setText("确认");
			}
		} else {
			tv_sure.setText("确认");
		}
		// 0: head portrait
		if (mDispalyInfo.contains(0)) {
			if (faceBitmap != null) {
				mIvHeader.setImageBitmap(faceBitmap);
			} else {
				mIvHeader.setImageBitmap(null);
			}
		} else {
			if (mIdCardText != null && !TextUtils.isEmpty(mIdCardText.getGender())) {
				if ("女".equals(mIdCardText.getGender())) {
					mIvHeader.setImageDrawable(getResources().getDrawable(R.drawable.ic_sex_woman));
				} else {
					mIvHeader.setImageDrawable(getResources().getDrawable(R.drawable.ic_sex_man));
				}
			}
		}

		// Both sides: the back card and divider are hidden when neither back field is displayed,
		// so the front becomes one full card. The load-more row appears only if at least one of
		// the four collapsible front fields is displayed.
		if (idCardOperation == 51) {// 就识别正面又识别反面
			if (!mSpecifyParms.getDisplayInfo().contains(VALID_DATE_SCORE_FLAG)
					&& !mSpecifyParms.getDisplayInfo().contains(ISSUED_BY_SCORE_FLAG)) {
				mLlBackInfo.setVisibility(View.GONE);
				mIvCardDivider.setVisibility(View.GONE);
				mLlFrontInfo.setBackground(getResources().getDrawable(R.drawable.white_all_card));
			}
			if (!mSpecifyParms.getDisplayInfo().contains(GENDER_SCORE_FLAG)
					&& !mSpecifyParms.getDisplayInfo().contains(RACE_SCORE_FLAG)
					&& !mSpecifyParms.getDisplayInfo().contains(BIRTH_SCORE_FLAG)
					&& !mSpecifyParms.getDisplayInfo().contains(ADDRESS_SCORE_FLAG)) {
				mLlLoadmore.setVisibility(View.GONE);
			} else {
				mLlLoadmore.setVisibility(View.VISIBLE);
			}
			displayFrontStyle();
			dispalyBackStyle();
		} else if (idCardOperation == 48) {// 就识别反面
			// Back only: the front card, divider and header are hidden, so only the back rows get
			// styled.
			mLlFrontInfo.setVisibility(View.GONE);
			mIvCardDivider.setVisibility(View.GONE);
			mRlHeader.setVisibility(View.GONE);
			mLlBackInfo.setBackground(getResources().getDrawable(R.drawable.white_all_card));
			dispalyBackStyle();
		} else{
			// Front only: there is no load-more toggle, so the extra rows are shown expanded from
			// the start.
			mLlBackInfo.setVisibility(View.GONE);
			mIvCardDivider.setVisibility(View.GONE);
			mLlLoadmore.setVisibility(View.GONE);
			mLlOtherInfo.setVisibility(View.VISIBLE);
			mLlFrontInfo.setBackground(getResources().getDrawable(R.drawable.white_all_card));
			displayFrontStyle();
		}
	}

	/**
	 * Public entry that only finishes the screen; onDestroy then reports whatever close state the
	 * confirm branch set.
	 */
	public void afterPostModify() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// One handler serves every clickable view. The gender, birth and date fields get this
		// listener only when the style methods mark them editable.
		int id = v.getId();
		if (id == R.id.ll_back) {

			backActiivty();
		} else if (id == R.id.ll_loadmore) {
			// Each tap flips the expanded state, and the label and arrow icon are swapped to
			// match.
			mIsStrench = !mIsStrench;
			if (mIsStrench) {
				mLlOtherInfo.setVisibility(View.VISIBLE);
				mTvLoadmore.setText("收起更多");
				mIvLoadmore.setImageDrawable(getResources().getDrawable(R.drawable.ic_strench_up));
			} else {
				mLlOtherInfo.setVisibility(View.GONE);
				mTvLoadmore.setText("查看更多");
				mIvLoadmore.setImageDrawable(getResources().getDrawable(R.drawable.ic_strench_down));
			}

		} else if (id == R.id.et_gender) {

			// Gender is chosen from a two-option dialog rather than typed, because the field is
			// never made focusable.
			SelectSexDialog selectSexDialog = new SelectSexDialog(this);
			selectSexDialog.setOnSelectSexLisenter(new SelectSexDialog.OnSelectSexLisenter() {
				@Override
				public void man() {
					mNewGender = "男";
					mEtGender.setText(mNewGender);
				}

				@Override
				public void woman() {
					mNewGender = "女";
					mEtGender.setText(mNewGender);
				}
			});
			selectSexDialog.show();
		} else if (id == R.id.et_birth) {
			// showPick writes birth for type 1, the start date for type 2 and the end date for
			// type 3.
			showPick(1);
		} else if (id == R.id.et_startdate) {
			showPick(2);
		} else if (id == R.id.et_enddate) {

			// The end date is either a picked date or the long-term value '长期', which is stored as
			// the end half exactly as written.
			SelectValidDateDialog selectValidDateDialog = new SelectValidDateDialog(this);
			selectValidDateDialog.setOnSelectDateLisenter(new SelectValidDateDialog.OnSelectDateLisenter() {
				@Override
				public void chooseDate() {
					showPick(3);
				}

				@Override
				public void longDate() {
					mEndDate = "长期";
					mEtEnddate.setText(mEndDate);
				}
			});
			selectValidDateDialog.show();
		} else if (id == R.id.tv_sure) {
			// Marks the page result as confirmed rather than cancelled for resultPage.
			useCancel = false;
			// Every operation except back-only takes the front-side path, which validates the
			// input and compares all fields.
			if (idCardOperation != 48) {
				// Front side, with or without the back side
				String newName = mEtName.getText().toString().trim();
				String newCardNo = mEtCardNo.getText().toString().trim();
				mNewGender = mEtGender.getText().toString().trim();
				mNewRace = mEtNation.getText().toString().trim();
				mNewBirth = mEtBirth.getText().toString().trim();
				mNewAddress = mEtAddress.getText().toString().trim();
				mNewIssuedBy = mEtPolice.getText().toString().trim();

				// The name must pass isChineseName whether or not it was editable, so an OCR name
				// that fails the rule blocks confirm.
				if (!isChineseName(newName)) {
					Toast.makeText(this, "姓名不符合规则", Toast.LENGTH_SHORT).show();
					return;
				}
				// The ID number is checked only when it is editable, so a read-only OCR number
				// passes even if it fails the check.
				boolean validIdCardNo = IdCardUtil.isValidIdCardNo(newCardNo);
				if (!validIdCardNo && mModifyInfo.contains(ID_NO_SCORE_FLAG)) {
					Toast.makeText(this, "身份证号有误，请重新输入", Toast.LENGTH_SHORT).show();
					return;
				}
				NewIDCardInFo newIDCardInFo = new NewIDCardInFo();
				newIDCardInFo.setNewName(newName);
				newIDCardInFo.setNewIdNo(newCardNo);
				newIDCardInFo.setNewGender(mNewGender);
				newIDCardInFo.setNewRace(mNewRace);
				newIDCardInFo.setNewBirth(mNewBirth);
				newIDCardInFo.setNewAddress(mNewAddress);

				// The validity date is set only when both halves exist, joined as start-end.
				if (!TextUtils.isEmpty(mStartDate) && !TextUtils.isEmpty(mEndDate)) {
					newIDCardInFo.setNewValidDate(mStartDate + "-" + mEndDate);
				}

				newIDCardInFo.setNewIssuedBy(mNewIssuedBy);

				if (mAuth) {
					if (mIsOCRFirst) {
						// OCR-first: the edited name and ID number travel in the parameters to the
						// liveness activity together with the diff JSON, and this screen finishes.
						mSpecifyParms.setId_no(newCardNo);
						mSpecifyParms.setName(newName);
						Intent intent = new Intent(ZQCardInfoActivity.this, ZQFaceLivenessActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("specify_parms", mSpecifyParms);
						bundle.putString("newIdCardInfo", postModifyInfo(newIDCardInFo));
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					} else {
						// Otherwise the liveness images captured earlier are sent now with the
						// diff. The wait dialog appears after 500 ms, and only if it has an owner
						// activity that is not finishing.
						mLivenessWaitDialog = new LivenessWaitDialog(this);
						if (mLivenessWaitDialog != null) {
							Activity activity = mLivenessWaitDialog.getOwnerActivity();
							if (activity != null && !activity.isFinishing()) {
								mLivenessWaitDialog.showDelay(500);
							}
						}

						LivenessRequest request = new LivenessRequest();
						request.setLastStep(true);
						request.setId_no(newCardNo);
						request.setName(newName);
						request.setModifyInfo(postModifyInfo(newIDCardInFo));
						// The command list depends on two switches. With real-auth, real_auth is
						// added and face_compare is kept only if a face compare is needed; without
						// real-auth, face_compare is always sent. modify_info is added only when
						// the diff is non-empty. Example: real-auth, no compare and one edited
						// field give
						// 'liveness,liveness_detect,real_auth,face_feature,modify_info'.
						if (mSpecifyParms.isRealAuth()) {
							if (mSpecifyParms.isNeedFaceCompare()) {
								if (!TextUtils.isEmpty(postModifyInfo(newIDCardInFo))) {
									request.setCommands("liveness,liveness_detect,face_compare,real_auth,face_feature,modify_info");
								} else {
									request.setCommands("liveness,liveness_detect,face_compare,real_auth,face_feature");
								}
							} else {
								if (!TextUtils.isEmpty(postModifyInfo(newIDCardInFo))) {
									request.setCommands("liveness,liveness_detect,real_auth,face_feature,modify_info");
								} else {
									request.setCommands("liveness,liveness_detect,real_auth,face_feature");
								}
							}
						} else {
							if (!TextUtils.isEmpty(postModifyInfo(newIDCardInFo))) {
								request.setCommands("liveness,liveness_detect,face_compare,face_feature,modify_info");
							} else {
								request.setCommands("liveness,liveness_detect,face_compare,face_feature");
							}
						}
						request.setLivenessImage(
								BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getLivenessBitmap());
						request.setActionImage(
								BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getActionsBitmap());
						request.setOrderId(mSpecifyParms.getZqOrderId());
						// If the service cannot be built or started, the host is sent PRO_ERROR
						// with the exception message and the screen closes.
						try {
							new FaceidLivenessService(CommonEngine.zqEngineCallback, CommonEngine.getRunEnv(),
									mSpecifyParms.getAppKey(), mSpecifyParms.getSecretKey(), mSpecifyParms.getToken(),
									mSpecifyParms.isRealAuth(), mSpecifyParms.getZqOrderId(), request)
									.invokeLivenessAsyncTask(this);
						} catch (Exception e) {
							e.printStackTrace();
							CommonEngine.zqEngineCallback.notifyLivenessCompareResult(ErrorCode.PRO_ERROR.getCode(),
									ErrorCode.PRO_ERROR.getErrorDesp(), e.getMessage(), mSpecifyParms.getZqOrderId(),
									null);
							ZQCardInfoActivity.this.finish();
						}
					}
				} else {
					// Without auth, the result goes out directly: a confirm with no changes just
					// finishes, and otherwise only the modify_info command is posted.
					closeSdkType = 4;
					sendCloseCommand = true;
					if (TextUtils.isEmpty(postModifyInfo(newIDCardInFo))) {
						finish();
					} else {
						requestOCRModify(newIDCardInFo);
					}
				}

				// Per-field edit flags for tracking, compared against the OCR text; the ID number
				// counts only if it was editable. This runs after the branch above, which may
				// already have called finish(), since finish only schedules destruction.
				if (!newName.equals(mIdCardText.getName())) {
					modifyName = true;
				}

				if (!newCardNo.equals(mIdCardText.getIdNo())) {
					if (mModifyInfo.contains(ID_NO_SCORE_FLAG)) {
						modifyIdNo = true;
					}
				}

				if (!mNewGender.equals(mIdCardText.getGender())) {
					modifyGender = true;
				}

				if (!mNewAddress.equals(mIdCardText.getAddress())) {
					modifyAddress = true;
				}

				if (!mNewBirth.equals(mIdCardText.getBirth())) {
					modifyBirth = true;
				}

				if (!mNewRace.equals(mIdCardText.getRace())) {
					modifyRace = true;
				}

				if (!mNewIssuedBy.equals(mIdCardText.getIssuedBy())) {
					modifyIssuedBy = true;
				}

				// The raw halves are joined here, so when both are null the text is 'null-null',
				// which differs from the OCR value and marks the date as modified.
				String validDate = mStartDate + "-" + mEndDate;
				if (!validDate.equals(mIdCardText.getValidDate())) {
					modifyValidDate = true;
				}

				// The host receives SUCCESS with the edited info on every front-side confirm that
				// passed validation, in all three branches above.
				CommonEngine.zqEngineCallback.notifyIDCardModifyResult(ErrorCode.SUCCESS.getCode(),
						ErrorCode.SUCCESS.getErrorDesp(), ErrorCode.SUCCESS.getErrorDetail(),
						mSpecifyParms.getZqOrderId(), newIDCardInFo);
			} else {// Back side only

				// Back only: just the issuing authority and validity are sent. With no changes the
				// screen finishes; otherwise only the modify_info command is posted.
				closeSdkType = 4;
				sendCloseCommand = true;

				mNewIssuedBy = mEtPolice.getText().toString().trim();

				NewIDCardInFo newIDCardInFo = new NewIDCardInFo();

				if (!TextUtils.isEmpty(mStartDate) && !TextUtils.isEmpty(mEndDate)) {
					newIDCardInFo.setNewValidDate(mStartDate + "-" + mEndDate);
				}

				newIDCardInFo.setNewIssuedBy(mNewIssuedBy);

				if (TextUtils.isEmpty(postModifyInfo(newIDCardInFo))) {
					finish();
				} else {
					requestOCRModify(newIDCardInFo);
				}

			}

		} else if (id == R.id.tv_front_retry) {
			// Retries are counted on the parameter object that is passed to the OCR screen. Once
			// the count reaches 5, a further tap reports OCR_TIMESOUT to the host and closes the
			// screen.
			if (mSpecifyParms.getOcrRetryTimes() >= 5) {
				notifyUserRetryTimesOut();
				return;
			}
			mSpecifyParms.setOcrRetryTimes(mSpecifyParms.getOcrRetryTimes() + 1);

			Bundle bundle = new Bundle();
			// 3: front side
			mSpecifyParms.setNewIdCardOperation(3);
			mSpecifyParms.setIdCardOperationType(1);
			mSpecifyParms.setNeedUserGuide(false);
			bundle.putSerializable("specify_parms", mSpecifyParms);
			Intent intent = new Intent(ZQCardInfoActivity.this, ZQOcrActivity.class);
			intent.putExtras(bundle);
			// This screen is not finished here, so it stays below the OCR screen.
			startActivity(intent);
		} else if (id == R.id.tv_back_retry) {
			if (mSpecifyParms.getOcrRetryTimes() >= 5) {
				notifyUserRetryTimesOut();
				return;
			}
			mSpecifyParms.setOcrRetryTimes(mSpecifyParms.getOcrRetryTimes() + 1);

			Bundle bundle1 = new Bundle();
			// 48: back side
			mSpecifyParms.setNewIdCardOperation(48);
			mSpecifyParms.setIdCardOperationType(1);
			mSpecifyParms.setNeedUserGuide(false);
			bundle1.putSerializable("specify_parms", mSpecifyParms);
			Intent intent2 = new Intent(ZQCardInfoActivity.this, ZQOcrActivity.class);
			intent2.putExtras(bundle1);
			startActivity(intent2);

		}

	}

	/**
	 * Posts only the diff JSON, with the modify_info command and marked as the last step for this
	 * order. The task is given this activity and runs asynchronously.
	 */
	private void requestOCRModify(NewIDCardInFo newIDCardInFo) {
		IdCardOcrRequest idCardOcrRequest = new IdCardOcrRequest();
		idCardOcrRequest.setLastStep(true);
		idCardOcrRequest.setOrderId(mSpecifyParms.getZqOrderId());
		idCardOcrRequest.setModifyInfo(postModifyInfo(newIDCardInFo));
		idCardOcrRequest.setCommands("modify_info");

		ModifyIDCardOcrAsyncTask mModifyIdCardOcrAsyncTask = null;

		try {
			mModifyIdCardOcrAsyncTask = new ModifyIDCardOcrAsyncTask(this, CommonEngine.getRunEnv(),
					mSpecifyParms.getAppKey(), mSpecifyParms.getSecretKey(), mSpecifyParms.getToken(),
					idCardOcrRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mModifyIdCardOcrAsyncTask.execute();
	}

	/**
	 * Builds a JSON object that holds only the fields whose new value differs from the OCR text,
	 * keyed name, idNo, gender, address, birth, race, issuedBy and validDate; editing only the
	 * address yields {"address":…}. No changes gives '{}', which becomes an empty string so
	 * callers can test it with TextUtils.isEmpty, and a JSONException also gives an empty string.
	 * Each getter is dereferenced, so every new value must be non-null.
	 */
	private String postModifyInfo(NewIDCardInFo newIDCardInFo) {
		JSONObject modifyObject = new JSONObject();
		try {
			if (!newIDCardInFo.getNewName().equals(mIdCardText.getName())) {
				modifyObject.put("name", newIDCardInFo.getNewName());
			}
			if (!newIDCardInFo.getNewIdNo().equals(mIdCardText.getIdNo())) {
				modifyObject.put("idNo", newIDCardInFo.getNewIdNo());
			}
			if (!newIDCardInFo.getNewGender().equals(mIdCardText.getGender())) {
				modifyObject.put("gender", newIDCardInFo.getNewGender());
			}
			if (!newIDCardInFo.getNewAddress().equals(mIdCardText.getAddress())) {
				modifyObject.put("address", newIDCardInFo.getNewAddress());
			}
			if (!newIDCardInFo.getNewBirth().equals(mIdCardText.getBirth())) {
				modifyObject.put("birth", newIDCardInFo.getNewBirth());
			}
			if (!newIDCardInFo.getNewRace().equals(mIdCardText.getRace())) {
				modifyObject.put("race", newIDCardInFo.getNewRace());
			}
			if (!newIDCardInFo.getNewIssuedBy().equals(mIdCardText.getIssuedBy())) {
				modifyObject.put("issuedBy", newIDCardInFo.getNewIssuedBy());
			}
			if (!newIDCardInFo.getNewValidDate().equals(mIdCardText.getValidDate())) {
				modifyObject.put("validDate", newIDCardInFo.getNewValidDate());
			}

			String postString = modifyObject.toString();
			if ("{}".equals(postString)) {
				return "";
			}
			return postString;

		} catch (JSONException e) {
			return "";
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Bundle bundle = intent.getExtras();
		// The stored OCR text is replaced, so later diffs compare against the new result. Only
		// non-empty fields are written to the form, so a single-side rescan keeps the other side's
		// values on screen.
		mIdCardText = (IDCardText) bundle.getSerializable("idcardtext");

		if (mIdCardText != null) {
			if (!TextUtils.isEmpty(mIdCardText.getName())) {
				mEtName.setText(mIdCardText.getName());
			}
			if (!TextUtils.isEmpty(mIdCardText.getIdNo())) {
				mEtCardNo.setText(mIdCardText.getIdNo());
			}
			if (!TextUtils.isEmpty(mIdCardText.getGender())) {
				mEtGender.setText(mIdCardText.getGender());
			}
			if (!TextUtils.isEmpty(mIdCardText.getRace())) {
				mEtNation.setText(mIdCardText.getRace());
			}
			if (!TextUtils.isEmpty(mIdCardText.getAddress())) {
				mEtAddress.setText(mIdCardText.getAddress());
			}
			if (!TextUtils.isEmpty(mIdCardText.getBirth())) {
				mEtBirth.setText(mIdCardText.getBirth());
			}
			if (!TextUtils.isEmpty(mIdCardText.getIssuedBy())) {
				mEtPolice.setText(mIdCardText.getIssuedBy());
			}
			// The face photo is refreshed only when it is displayed and present; unlike onCreate,
			// a missing photo does not clear the header.
			Bitmap faceBitmap = BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getFaceBitmap();
			if (mDispalyInfo.contains(0)) {
				if (faceBitmap != null) {
					mIvHeader.setImageBitmap(faceBitmap);
				}
			}
			// Unlike onCreate, this path also writes the split halves into the date fields.
			if (!TextUtils.isEmpty(mIdCardText.getValidDate())) {
				try {
					String[] split = mIdCardText.getValidDate().split("-");
					mStartDate = split[0];
					mEndDate = split[1];
					mEtStartdate.setText(split[0]);
					mEtEnddate.setText(split[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onBackPressed() {
		backActiivty();
	}

	/**
	 * Front-side operations ask for confirmation first. On OK the host gets USER_CANCEL, and the
	 * close is flagged with status 1 and that code. Back-only cancels at once with no callback to
	 * the host. useCancel is set even if the dialog is then dismissed; a later confirm resets it.
	 */
	private void backActiivty() {
		useCancel = true;
		if (idCardOperation != 48) {// Front side, with or without the back side
			SureAndCancelDialog sureAndCancelDialog = new SureAndCancelDialog(this);
			sureAndCancelDialog.setOnOkClickLisenter(new SureAndCancelDialog.OnOkClickLisenter() {
				@Override
				public void OnOK() {
					CommonEngine.zqEngineCallback.notifyIDCardModifyResult(ErrorCode.USER_CANCEL.getCode(),
							ErrorCode.USER_CANCEL.getErrorDesp(), ErrorCode.USER_CANCEL.getErrorDetail(),
							mSpecifyParms.getZqOrderId(), null);

					closeSdkType = 1;
					closeErrorCode = "" + ErrorCode.USER_CANCEL.getCode();
					sendCloseCommand = true;

					finish();
				}
			});
			sureAndCancelDialog.show();
		} else {
			closeSdkType = 1;
			closeErrorCode = "" + ErrorCode.USER_CANCEL.getCode();
			sendCloseCommand = true;
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		// Result events are recorded on every destruction, before the close report is built from
		// this order's event list.
		resultPage();

		// The close report is sent only when some branch set sendCloseCommand. Its status is
		// closeSdkType, and the error code is added only when non-empty.
		if (mSpecifyParms != null && mSpecifyParms.getZqOrderId() != null && sendCloseCommand) {

			TrackEventBean trackEventBean = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
			trackEventBean.setEvent_name("sdk_close");
			trackEventBean.setEvent_start_time(System.currentTimeMillis() + "");
			trackEventBean.setEvent_status(closeSdkType + "");
			if (!TextUtils.isEmpty(closeErrorCode)) {
				trackEventBean.setEvent_error_code(closeErrorCode);
			}

			new BusinessCloseAsyncTask(this, CommonEngine.getRunEnv(), mSpecifyParms.getAppKey(),
					mSpecifyParms.getSecretKey(), mSpecifyParms.getToken(), mSpecifyParms.getZqOrderId(),
					TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getServiceCode(),
					TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBeansList()).execute();

		}
		super.onDestroy();
	}

	private void resultPage() {
		// Fills tracking beans taken from this order's event list: result_page gets the start
		// time, end time and status 1 for cancel or 2 for confirm. Each field then gets its own
		// event with status 1 if edited and 0 if not.
		TrackEventBean result_page = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
		result_page.setEvent_name("result_page");
		result_page.setEvent_start_time(mStartTime + "");
		result_page.setEvent_end_time(System.currentTimeMillis() + "");
		if (useCancel) {
			result_page.setEvent_status("1");
		} else {
			result_page.setEvent_status("2");
		}

		TrackEventBean result_page_name = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
		result_page_name.setEvent_name("result_page_name");
		if (modifyName) {
			result_page_name.setEvent_status("1");
		} else {
			result_page_name.setEvent_status("0");
		}

		TrackEventBean result_page_id_no = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
		result_page_id_no.setEvent_name("result_page_id_no");
		if (modifyIdNo) {
			result_page_id_no.setEvent_status("1");
		} else {
			result_page_id_no.setEvent_status("0");
		}

		TrackEventBean result_page_gender = TrackEventList.getInstance(mSpecifyParms.getZqOrderId())
				.getTrackEventBean();
		result_page_gender.setEvent_name("result_page_gender");
		if (modifyGender) {
			result_page_gender.setEvent_status("1");
		} else {
			result_page_gender.setEvent_status("0");
		}

		TrackEventBean result_page_race = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
		result_page_race.setEvent_name("result_page_race");
		if (modifyRace) {
			result_page_race.setEvent_status("1");
		} else {
			result_page_race.setEvent_status("0");
		}

		TrackEventBean result_page_address = TrackEventList.getInstance(mSpecifyParms.getZqOrderId())
				.getTrackEventBean();
		result_page_address.setEvent_name("result_page_address");
		if (modifyAddress) {
			result_page_address.setEvent_status("1");
		} else {
			result_page_address.setEvent_status("0");
		}

		TrackEventBean result_page_birth = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
		result_page_birth.setEvent_name("result_page_birth");
		if (modifyBirth) {
			result_page_birth.setEvent_status("1");
		} else {
			result_page_birth.setEvent_status("0");
		}

		TrackEventBean result_page_issuedBy = TrackEventList.getInstance(mSpecifyParms.getZqOrderId())
				.getTrackEventBean();
		result_page_issuedBy.setEvent_name("result_page_issuedBy");
		if (modifyIssuedBy) {
			result_page_issuedBy.setEvent_status("1");
		} else {
			result_page_issuedBy.setEvent_status("0");
		}

		TrackEventBean result_page_validDate = TrackEventList.getInstance(mSpecifyParms.getZqOrderId())
				.getTrackEventBean();
		result_page_validDate.setEvent_name("result_page_validDate");
		if (modifyValidDate) {
			result_page_validDate.setEvent_status("1");
		} else {
			result_page_validDate.setEvent_status("0");
		}

	}

	/**
	 * Reports USER_TIMEOUT to the host, flags the close with status 2, logs the liveness event and
	 * finishes; the first two arguments are not read.
	 */
	public void notifyUserTimeout(boolean before_after, boolean call_api_result, boolean call_liveness_api_result,
			String livenessErr) {
		closeSdkType = 2;
		closeErrorCode = "" + ErrorCode.USER_TIMEOUT.getCode();
		sendCloseCommand = true;

		CommonEngine.zqEngineCallback.notifyIDCardModifyResult(ErrorCode.USER_TIMEOUT.getCode(),
				ErrorCode.USER_TIMEOUT.getErrorDesp(), ErrorCode.USER_TIMEOUT.getErrorDetail(),
				mSpecifyParms.getZqOrderId(), null);

		livenessDetectTrackEvent(call_liveness_api_result, livenessErr);

		finish();
	}

	/**
	 * Reached when the OCR retry limit is hit: reports OCR_TIMESOUT, flags the close with status 2
	 * and finishes.
	 */
	private void notifyUserRetryTimesOut() {
		closeSdkType = 2;
		closeErrorCode = "" + ErrorCode.OCR_TIMESOUT.getCode();
		sendCloseCommand = true;

		CommonEngine.zqEngineCallback.notifyIDCardModifyResult(ErrorCode.OCR_TIMESOUT.getCode(),
				ErrorCode.OCR_TIMESOUT.getErrorDesp(), ErrorCode.OCR_TIMESOUT.getErrorDetail(),
				mSpecifyParms.getZqOrderId(), null);

		finish();
	}

	/**
	 * Ends the in-screen liveness path: logs the event, flags a status-4 close, dismisses the wait
	 * dialog if it is still showing under a live owner, and finishes.
	 */
	public void afterLivenessService(boolean call_liveness_api_result, String livenessErr) {
		livenessDetectTrackEvent(call_liveness_api_result, livenessErr);

		closeSdkType = 4;
		sendCloseCommand = true;

		if (mLivenessWaitDialog != null) {
			if (mLivenessWaitDialog.isShowing()) {
				Activity activity = mLivenessWaitDialog.getOwnerActivity();
				if (activity != null && !activity.isFinishing()) {
					mLivenessWaitDialog.dismissLoading();
				}
			}
		}
		finish();
	}

	private void livenessDetectTrackEvent(boolean call_liveness_api_result, String livenessErr) {
		// Success gives status 1. Failure gives status 0 with a message chosen by error code: one
		// for network or server errors, one for an expired order, and one for anything else.
		// livenessErr must be non-null when the call failed.
		TrackEventBean liveness_detect = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
		liveness_detect.setEvent_name("liveness_detect");
		liveness_detect.setEvent_start_time(mStartLivenessTime + "");
		liveness_detect.setEvent_end_time(System.currentTimeMillis() + "");
		if (call_liveness_api_result) {
			liveness_detect.setEvent_status("1");
		} else {
			liveness_detect.setEvent_status("0");
			if (livenessErr.equals(ApiErrorCode.NET_ERROR.getCode())
					|| livenessErr.equals(ApiErrorCode.SERVER_EXCEPTION.getCode())) {
				liveness_detect.setEvent_error_message("网络异常");
			} else if (livenessErr.equals(ApiErrorCode.EXPIRED_ORDER_ID.getCode())) {
				liveness_detect.setEvent_error_message("订单超时");
			} else {
				liveness_detect.setEvent_error_message("图片找不到人脸");
			}
		}
	}

	// The name of the verification

	public static boolean isChineseName(String name) {
		// Accepts one or more runs of CJK ideographs (the basic block and Extension A) joined by
		// single '·' separators, with at least two characters after trimming. For example, '张三'
		// passes, '张' fails the length test and 'A三' fails the pattern. The pattern is matched on
		// the untrimmed string, so surrounding spaces fail.
		if (TextUtils.isEmpty(name))
			return false;
		// A field of less than two
		if (name.trim().length() < 2)
			return false;
		String nameRegex = "^([\\u4e00-\\u9fa5\\u3400-\\u4db5]+(·[\\u4e00-\\u9fa5\\u3400-\\u4db5]+)*)$";
		return Pattern.matches(nameRegex, name);
	}

	private void showPick(final int type) {
		// Opens the picker at today's date. Calendar months run from 0, so the chosen month is
		// shifted by one, and both month and day are zero-padded: month index 2 and day 5 become
		// '03' and '05', joined as year.03.05.
		Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mYear = year;
				mMonth = (monthOfYear + 1);

				mDay = dayOfMonth;
				String month = "";
				if (mMonth < 10) {
					month = "0" + mMonth;
				} else {
					month = "" + mMonth;
				}
				String day = "";
				if (mDay < 10) {
					day = "0" + mDay;
				} else {
					day = "" + mDay;
				}
				if (type == 1) {
					mNewBirth = mYear + "." + month + "." + day;
					mEtBirth.setText(mNewBirth);
				} else if (type == 2) {
					mStartDate = mYear + "." + month + "." + day;
					mEtStartdate.setText(mStartDate);
				} else if (type == 3) {
					mEndDate = mYear + "." + month + "." + day;
					mEtEnddate.setText(mEndDate);
				}
			}
		}, mYear, mMonth, mDay).show();
	}

	// Display card front style
	private void displayFrontStyle() {

		// Name and ID number are always shown; they are only switched between editable (focusable,
		// gray background) and read-only.
		if (mSpecifyParms.getModifyInfo().contains(NAME_SCORE_FLAG)) {
			mEtName.setFocusable(true);
			mEtName.setFocusableInTouchMode(true);
			mEtName.setBackground(getResources().getDrawable(R.drawable.shape_gray_0r));
		} else {
			mEtName.setFocusable(false);
			mEtName.setFocusableInTouchMode(false);
			mEtName.setBackground(null);
		}

		if (mSpecifyParms.getModifyInfo().contains(ID_NO_SCORE_FLAG)) {
			mEtCardNo.setFocusable(true);
			mEtCardNo.setFocusableInTouchMode(true);
			mEtCardNo.setBackground(getResources().getDrawable(R.drawable.shape_gray_0r));
		} else {
			mEtCardNo.setFocusable(false);
			mEtCardNo.setFocusableInTouchMode(false);
			mEtCardNo.setBackground(null);
		}

		// Gender and birth stay non-focusable even when editable; instead they become clickable
		// and open their pickers through onClick.
		if (mSpecifyParms.getDisplayInfo().contains(GENDER_SCORE_FLAG)) {
			mLlGender.setVisibility(View.VISIBLE);
			if (mSpecifyParms.getModifyInfo().contains(GENDER_SCORE_FLAG)) {
				mEtGender.setClickable(true);
				mEtGender.setOnClickListener(this);
				mEtGender.setFocusable(false);
				mEtGender.setFocusableInTouchMode(false);
				mEtGender.setBackground(getResources().getDrawable(R.drawable.shape_gray_0r));
			} else {
				mEtGender.setClickable(false);
				mEtGender.setFocusable(false);
				mEtGender.setFocusableInTouchMode(false);
				mEtGender.setBackground(null);
			}
		} else {
			mLlGender.setVisibility(View.GONE);
		}

		// Race and address are typed directly when editable, like name and ID number.
		if (mSpecifyParms.getDisplayInfo().contains(RACE_SCORE_FLAG)) {
			mLlRace.setVisibility(View.VISIBLE);
			if (mSpecifyParms.getModifyInfo().contains(RACE_SCORE_FLAG)) {
				mEtNation.setFocusable(true);
				mEtNation.setFocusableInTouchMode(true);
				mEtNation.setBackground(getResources().getDrawable(R.drawable.shape_gray_0r));
			} else {
				mEtNation.setFocusable(false);
				mEtNation.setFocusableInTouchMode(false);
				mEtNation.setBackground(null);
			}
		} else {
			mLlRace.setVisibility(View.GONE);
		}

		if (mSpecifyParms.getDisplayInfo().contains(ADDRESS_SCORE_FLAG)) {
			mLlAddress.setVisibility(View.VISIBLE);
			if (mSpecifyParms.getModifyInfo().contains(ADDRESS_SCORE_FLAG)) {
				mEtAddress.setFocusable(true);
				mEtAddress.setFocusableInTouchMode(true);
				mEtAddress.setBackground(getResources().getDrawable(R.drawable.shape_gray_0r));
			} else {
				mEtAddress.setFocusable(false);
				mEtAddress.setFocusableInTouchMode(false);
				mEtAddress.setBackground(null);
			}
		} else {
			mLlAddress.setVisibility(View.GONE);
		}

		if (mSpecifyParms.getDisplayInfo().contains(BIRTH_SCORE_FLAG)) {
			mLlBirth.setVisibility(View.VISIBLE);
			if (mSpecifyParms.getModifyInfo().contains(BIRTH_SCORE_FLAG)) {
				mEtBirth.setClickable(true);
				mEtBirth.setOnClickListener(this);
				mEtBirth.setFocusable(false);
				mEtBirth.setFocusableInTouchMode(false);
				mEtBirth.setBackground(getResources().getDrawable(R.drawable.shape_gray_0r));
			} else {
				mEtBirth.setClickable(false);
				mEtBirth.setFocusable(false);
				mEtBirth.setFocusableInTouchMode(false);
				mEtBirth.setBackground(null);
			}
		} else {
			mLlBirth.setVisibility(View.GONE);
		}
	}

	// Displays the style back
	private void dispalyBackStyle() {

		// Issuing authority is typed directly when editable.
		if (mSpecifyParms.getDisplayInfo().contains(ISSUED_BY_SCORE_FLAG)) {
			mLlIssuedby.setVisibility(View.VISIBLE);
			if (mSpecifyParms.getModifyInfo().contains(ISSUED_BY_SCORE_FLAG)) {
				mEtPolice.setFocusable(true);
				mEtPolice.setFocusableInTouchMode(true);
				mEtPolice.setBackground(getResources().getDrawable(R.drawable.shape_gray_0r));
			} else {
				mEtPolice.setFocusable(false);
				mEtPolice.setFocusableInTouchMode(false);
				mEtPolice.setBackground(null);
			}

		} else {
			mLlIssuedby.setVisibility(View.GONE);
		}

		// The validity rows show the split OCR halves; the stored halves used on confirm come from
		// onCreate or onNewIntent. When editable, both fields open pickers rather than taking
		// typed input.
		if (mSpecifyParms.getDisplayInfo().contains(VALID_DATE_SCORE_FLAG)) {
			mLlStartDate.setVisibility(View.VISIBLE);
			mLlEndDate.setVisibility(View.VISIBLE);
			if (mIdCardText != null && !TextUtils.isEmpty(mIdCardText.getValidDate())) {
				try {
					String[] split = mIdCardText.getValidDate().split("-");
					mEtStartdate.setText(split[0]);
					mEtEnddate.setText(split[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (mSpecifyParms.getModifyInfo().contains(VALID_DATE_SCORE_FLAG)) {
				mEtStartdate.setClickable(true);
				mEtStartdate.setOnClickListener(this);
				mEtStartdate.setFocusable(false);
				mEtStartdate.setFocusableInTouchMode(false);
				mEtStartdate.setBackground(getResources().getDrawable(R.drawable.shape_gray_0r));

				mEtEnddate.setClickable(true);
				mEtEnddate.setOnClickListener(this);
				mEtEnddate.setFocusable(false);
				mEtEnddate.setFocusableInTouchMode(false);
				mEtEnddate.setBackground(getResources().getDrawable(R.drawable.shape_gray_0r));
			} else {
				mEtStartdate.setClickable(false);
				mEtStartdate.setFocusable(false);
				mEtStartdate.setFocusableInTouchMode(false);
				mEtStartdate.setBackground(null);

				mEtEnddate.setClickable(false);
				mEtEnddate.setFocusable(false);
				mEtEnddate.setFocusableInTouchMode(false);
				mEtEnddate.setBackground(null);
			}
		} else {
			mLlStartDate.setVisibility(View.GONE);
			mLlEndDate.setVisibility(View.GONE);
		}
	}

}
