/*
 * Binds the withdrawal-progress screen. The constructor finds each required view under the source
 * root by id, checks its type and stores it in the matching activity field, and unbind nulls those
 * same fields. No listeners are attached here, so every click and display update is left to the
 * activity. The views come in groups. First are the amount texts and a submit stage with a time
 * and two dots. The plate, review, remittance and confirm stages each have a container, an image
 * and three texts, and all but confirm add two dot images. Order details and the phone and bank
 * binding rows follow.
 */
package com.velmenia.live.business.wallet.coins.withdraw;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenia.live.R;

public class WithDrawProcessActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; while it is null, a further unbind throws.
   */
  public WithDrawProcessActivity target;

  /**
   * source is the root to search, and ids resolve anywhere below it. A lookup that finds no view,
   * or finds one of another class, throws with the quoted field name in its message, so a layout
   * lacking any of these ids stops the activity from binding at all.
   */
  public WithDrawProcessActivity_ViewBinding(WithDrawProcessActivity target, View source) {
    this.target = target;

    // The first two fields take the coin and money text views; the submit stage's time text and
    // its two dot images follow.
    target.mCoinsNumTv = Utils.findRequiredViewAsType(source, R.id.with_draw_coins_num, "field 'mCoinsNumTv'", TextView.class);
    target.mMoneyNumTv = Utils.findRequiredViewAsType(source, R.id.with_draw_money_num, "field 'mMoneyNumTv'", TextView.class);
    target.mSubmitTimeTv = Utils.findRequiredViewAsType(source, R.id.submit_time, "field 'mSubmitTimeTv'", TextView.class);
    target.mSubmitFirstDot = Utils.findRequiredViewAsType(source, R.id.submit_firstdot, "field 'mSubmitFirstDot'", ImageView.class);
    target.mSubmitSecondDot = Utils.findRequiredViewAsType(source, R.id.submit_secdot, "field 'mSubmitSecondDot'", ImageView.class);
    // The plate stage: its container, image, index text, name text, time text and two dot images.
    target.mPlateCl = Utils.findRequiredViewAsType(source, R.id.plate_cl, "field 'mPlateCl'", ConstraintLayout.class);
    target.mPlateImage = Utils.findRequiredViewAsType(source, R.id.plate_image_iv, "field 'mPlateImage'", ImageView.class);
    target.mPlateIndexTv = Utils.findRequiredViewAsType(source, R.id.plate_index_tv, "field 'mPlateIndexTv'", TextView.class);
    target.mPlateNameTv = Utils.findRequiredViewAsType(source, R.id.plate_text, "field 'mPlateNameTv'", TextView.class);
    target.mPlateTime = Utils.findRequiredViewAsType(source, R.id.plate_time, "field 'mPlateTime'", TextView.class);
    target.mPlateFirstDot = Utils.findRequiredViewAsType(source, R.id.plate_firstdot, "field 'mPlateFirstDot'", ImageView.class);
    target.mPlateSecDot = Utils.findRequiredViewAsType(source, R.id.plate_secdot, "field 'mPlateSecDot'", ImageView.class);
    // The review stage, bound in the same pattern as the plate stage.
    target.mReviewCl = Utils.findRequiredViewAsType(source, R.id.review_cl, "field 'mReviewCl'", ConstraintLayout.class);
    target.mReviewImageIv = Utils.findRequiredViewAsType(source, R.id.review_image_iv, "field 'mReviewImageIv'", ImageView.class);
    target.mReviewIndexTv = Utils.findRequiredViewAsType(source, R.id.review_index_tv, "field 'mReviewIndexTv'", TextView.class);
    target.mReviewTv = Utils.findRequiredViewAsType(source, R.id.review_text, "field 'mReviewTv'", TextView.class);
    target.mReviewTimeTv = Utils.findRequiredViewAsType(source, R.id.review_time, "field 'mReviewTimeTv'", TextView.class);
    target.mReviewFirstDot = Utils.findRequiredViewAsType(source, R.id.review_firstdot, "field 'mReviewFirstDot'", ImageView.class);
    target.mReviewSecondDot = Utils.findRequiredViewAsType(source, R.id.review_secdot, "field 'mReviewSecondDot'", ImageView.class);
    // The remittance stage follows the same pattern, though its field names are spelled with a
    // double m.
    target.mRemittanceCl = Utils.findRequiredViewAsType(source, R.id.remittance_cl, "field 'mRemittanceCl'", ConstraintLayout.class);
    target.mRemmittanceIv = Utils.findRequiredViewAsType(source, R.id.remittance_iv, "field 'mRemmittanceIv'", ImageView.class);
    target.mRemmittanceTv = Utils.findRequiredViewAsType(source, R.id.remittance_tv, "field 'mRemmittanceTv'", TextView.class);
    target.mRemmittanceNameTv = Utils.findRequiredViewAsType(source, R.id.remittance_text, "field 'mRemmittanceNameTv'", TextView.class);
    target.mRemmittanceTimeTv = Utils.findRequiredViewAsType(source, R.id.remittance_time, "field 'mRemmittanceTimeTv'", TextView.class);
    target.mRemmittanceFirstDot = Utils.findRequiredViewAsType(source, R.id.remittance_firstdot, "field 'mRemmittanceFirstDot'", ImageView.class);
    target.mRemmittanceSecDot = Utils.findRequiredViewAsType(source, R.id.remittance_secdot, "field 'mRemmittanceSecDot'", ImageView.class);
    // The confirm stage binds only a container, an image and three texts, with no dot images.
    target.mConfirmCl = Utils.findRequiredViewAsType(source, R.id.confirm_cl, "field 'mConfirmCl'", ConstraintLayout.class);
    target.mConfirmImageIv = Utils.findRequiredViewAsType(source, R.id.confirm_image_iv, "field 'mConfirmImageIv'", ImageView.class);
    target.mConfirmIndexTv = Utils.findRequiredViewAsType(source, R.id.confirm_index_tv, "field 'mConfirmIndexTv'", TextView.class);
    target.mConfirmTv = Utils.findRequiredViewAsType(source, R.id.confirm_text, "field 'mConfirmTv'", TextView.class);
    target.mConfirmTime = Utils.findRequiredViewAsType(source, R.id.confirm_time, "field 'mConfirmTime'", TextView.class);
    // Order details: the status text, the not-received text, the order number and its copy text,
    // the confirm-receive text and the create time.
    target.mDetailsStatuTv = Utils.findRequiredViewAsType(source, R.id.details_statu_tv, "field 'mDetailsStatuTv'", TextView.class);
    target.mRemmittanceNotReceiveTv = Utils.findRequiredViewAsType(source, R.id.remittance_note_revceive, "field 'mRemmittanceNotReceiveTv'", TextView.class);
    target.mDetailOrderNum = Utils.findRequiredViewAsType(source, R.id.details_order_number, "field 'mDetailOrderNum'", TextView.class);
    target.mDetailCopyOrderNum = Utils.findRequiredViewAsType(source, R.id.details_copy, "field 'mDetailCopyOrderNum'", TextView.class);
    target.mConfirmReceiveTv = Utils.findRequiredViewAsType(source, R.id.confirm, "field 'mConfirmReceiveTv'", TextView.class);
    target.mDetailCreateTimeTv = Utils.findRequiredViewAsType(source, R.id.details_status_create_time, "field 'mDetailCreateTimeTv'", TextView.class);
    // The phone and bank rows each bind a container, a text and a navigation image; their field
    // names keep the underscore form of their ids.
    target.phone_to_bind_cl = Utils.findRequiredViewAsType(source, R.id.phone_to_bind_cl, "field 'phone_to_bind_cl'", ConstraintLayout.class);
    target.bank_to_bind_cl = Utils.findRequiredViewAsType(source, R.id.bank_to_bind_cl, "field 'bank_to_bind_cl'", ConstraintLayout.class);
    target.mPhoneTv = Utils.findRequiredViewAsType(source, R.id.with_draw_phone_tv, "field 'mPhoneTv'", TextView.class);
    target.mBankTv = Utils.findRequiredViewAsType(source, R.id.with_draw_bank_tv, "field 'mBankTv'", TextView.class);
    target.nav_phone_to_bind_page = Utils.findRequiredViewAsType(source, R.id.nav_phone_to_bind_page, "field 'nav_phone_to_bind_page'", ImageView.class);
    target.nav_bank_to_bind_page = Utils.findRequiredViewAsType(source, R.id.nav_bank_to_bind_page, "field 'nav_bank_to_bind_page'", ImageView.class);
  }

  @Override
  public void unbind() {
    WithDrawProcessActivity target = this.target;
    // The target is read into a local first so its fields can still be cleared after this.target
    // is nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the fields in the same order the constructor set them. A field added to the
    // constructor must also be nulled here, or the activity keeps that view after unbind.
    target.mCoinsNumTv = null;
    target.mMoneyNumTv = null;
    target.mSubmitTimeTv = null;
    target.mSubmitFirstDot = null;
    target.mSubmitSecondDot = null;
    target.mPlateCl = null;
    target.mPlateImage = null;
    target.mPlateIndexTv = null;
    target.mPlateNameTv = null;
    target.mPlateTime = null;
    target.mPlateFirstDot = null;
    target.mPlateSecDot = null;
    target.mReviewCl = null;
    target.mReviewImageIv = null;
    target.mReviewIndexTv = null;
    target.mReviewTv = null;
    target.mReviewTimeTv = null;
    target.mReviewFirstDot = null;
    target.mReviewSecondDot = null;
    target.mRemittanceCl = null;
    target.mRemmittanceIv = null;
    target.mRemmittanceTv = null;
    target.mRemmittanceNameTv = null;
    target.mRemmittanceTimeTv = null;
    target.mRemmittanceFirstDot = null;
    target.mRemmittanceSecDot = null;
    target.mConfirmCl = null;
    target.mConfirmImageIv = null;
    target.mConfirmIndexTv = null;
    target.mConfirmTv = null;
    target.mConfirmTime = null;
    target.mDetailsStatuTv = null;
    target.mRemmittanceNotReceiveTv = null;
    target.mDetailOrderNum = null;
    target.mDetailCopyOrderNum = null;
    target.mConfirmReceiveTv = null;
    target.mDetailCreateTimeTv = null;
    target.phone_to_bind_cl = null;
    target.bank_to_bind_cl = null;
    target.mPhoneTv = null;
    target.mBankTv = null;
    target.nav_phone_to_bind_page = null;
    target.nav_bank_to_bind_page = null;
  }
}
