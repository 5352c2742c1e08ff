/*
 * A checkable button that stands for one share target, built by create from a ShareItem and
 * inflated into a parent layout. Items whose share text matches one of four listed labels are
 * flagged as needing no service. Every other item gets a ShareService from ServiceProvider and
 * loads that service's saved session. A click first reports to the registered ItemClickEvent. It
 * then either starts the service login with this view as LoginListener, or checks the button and
 * calls onListener. A successful login saves the session and also calls onListener. Callbacks fire
 * only after setItemClickEvent has been called.
 */
package com.ixvovo.ucomm.sns;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucomm.sns.services.LoginListener;
import com.ixvovo.ucomm.sns.services.ServiceProvider;
import com.ixvovo.ucomm.sns.services.ShareService;

import org.scribe.model.Token;

public class ShareItemView extends CompoundButton implements LoginListener,
		View.OnClickListener {

	private ShareService mShareService;

	/**
	 * True for items handled without a ShareService; onClick and create skip all service work for
	 * them.
	 */
	private boolean mNOService = false;
	/**
	 * Stays -1 unless the item is service-free, in which case it holds that item's share-text
	 * resource id.
	 */
	private int mItemId = -1;
	private ItemClickEvent mItemClickEvent = null;

	public ShareItemView(Context context) {
		super(context);
	}

	public ShareItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShareItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getItemID() {
		return mItemId;
	}

	/**
	 * Footer items use the gallery layout, with the small icon on the left and text from
	 * getShareSmallTxt. Other items use the sns layout, with the icon on top and text from
	 * getLabel. Both branches look up R.id.sns_item and cast it, so each layout must contain a
	 * ShareItemView with that id. With a null shareItem, the view comes back unconfigured.
	 */
	public static ShareItemView create(Context context, ShareItem shareItem,
			ViewGroup root, boolean isFooter) {

		ShareItemView item = null;
		if (isFooter) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.gallery_share_item, root);
			item = (ShareItemView) layout.findViewById(R.id.sns_item);
			if (null != shareItem) {
				item.setId(shareItem.getId());
				item.setText(context.getResources().getString(
						shareItem.getShareSmallTxt()));
				item.setCompoundDrawablesWithIntrinsicBounds(
						shareItem.getShareSmallIcon(), 0, 0, 0);
				item.setOnClickListener(item);

				if (shareItem.getSharetext() == R.string.sns_label_weixin
						|| shareItem.getSharetext() == R.string.sns_label_friends
						|| shareItem.getSharetext() == R.string.sns_label_qqvatar
						|| shareItem.getSharetext() == R.string.sns_label_more_share) {
					item.mNOService = true;
					item.mItemId = shareItem.getSharetext();
				}
				if (!item.mNOService) {
					ShareService service = ServiceProvider.getProvider()
							.getService(shareItem.getService());
					item.setup(service);
					if (!item.getShareService().isAuthorized()) {
					} else {
					}
				}
			}
		} else {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.sns_share_item, root);
			item = (ShareItemView) layout.findViewById(R.id.sns_item);
			if (null != shareItem) {
				item.setId(shareItem.getId());
				item.setText(shareItem.getLabel());
				item.setCompoundDrawablesWithIntrinsicBounds(0,
						shareItem.getIcon(), 0, 0);
				item.setOnClickListener(item);

				if (shareItem.getSharetext() == R.string.sns_label_weixin
						|| shareItem.getSharetext() == R.string.sns_label_friends
						|| shareItem.getSharetext() == R.string.sns_label_qqvatar
						|| shareItem.getSharetext() == R.string.sns_label_more_share) {
					item.mNOService = true;
					item.mItemId = shareItem.getSharetext();
				}
				if (!item.mNOService) {
					ShareService service = ServiceProvider.getProvider()
							.getService(shareItem.getService());
					item.setup(service);
					if (!item.getShareService().isAuthorized()) {
					} else {
					}
				}
			}
		}
		return item;
	}

	public ShareService getShareService() {
		return mShareService;
	}

	/**
	 * Stores the service and, when it is non-null, loads its session from the context before
	 * create or onClick checks isAuthorized.
	 */
	private void setup(ShareService service) {
		mShareService = service;
		if (mShareService != null)
			mShareService.loadSession(getContext());
	}

	@Override
	public void onFail(String error) {
		// The error text passed in is ignored; the user always sees the same fixed login-failure
		// alert.
		Util.showAlert(getContext(),
				getContext().getString(R.string.sns_title_login), getContext()
						.getString(R.string.sns_msg_fail_login));
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onSuccess(Token accessToken) {
		if (mShareService != null) {
			mShareService.saveSession(getContext());
			if (mItemClickEvent != null) {
				mItemClickEvent.onListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The view is its own click listener, so v is normally this item. Flags are read from v,
		// while the callback comes from this view.
		if (v instanceof ShareItemView) {
			ShareItemView shareItemView = (ShareItemView) v;
			if (mItemClickEvent != null) {
				mItemClickEvent.onShareClickListener(shareItemView);
			}
			if (!shareItemView.mNOService) {
				// An unauthorized service starts a login with the item as LoginListener. On that
				// path the button is not checked, and onListener fires only from onSuccess.
				if (!shareItemView.getShareService().isAuthorized()) {
					shareItemView.getShareService().login(v.getContext(),
							shareItemView);
				} else {
					shareItemView.setChecked(true);
					if (mItemClickEvent != null) {
						mItemClickEvent.onListener(shareItemView);
					}
				}
			} else {
				if (mItemClickEvent != null) {
					mItemClickEvent.onListener(shareItemView);
				}
			}
		}
	}

	public void setItemClickEvent(ItemClickEvent mItem) {
		this.mItemClickEvent = mItem;
	}

	/**
	 * onShareClickListener fires on every click, before any login. onListener fires once the item
	 * can share, either at once or after a successful login.
	 */
	public interface ItemClickEvent {

		public void onListener(ShareItemView mShareItemView);

		public void onShareClickListener(ShareItemView mShareItemView);

	}

}
