/*
 * Shows one content pack in a dialog fragment: its name, description, an optional video link, a
 * grid of eight remote preview images, a banner ad while the pack is not installed, an optional
 * grid of recommended locked packs, and two buttons whose labels and actions follow the pack's
 * installed, locked and downloading state. newInstance stores the pack and options in fields, and
 * onCreate creates the handler and pack manager. onViewCreated waits for the data cache and then
 * runs restorePack, which calls bindPackInfo; that looks up the views, then updateButtons and
 * setupPreviewGrid use them. Download progress arrives through EventBus only while resumed.
 * Closing goes through dismissDialog and setActive, which pop the back stack, notify the host and
 * clear packHolder.
 */
package com.ixlevia.valrivex.ui.components;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.photostudio.billing.base.BillingManager;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.utils.AdsManager;
import com.ixlevia.photostudio.utils.SystemUtils;
import com.ixlevia.photostudio.visual.adapters.AddOnsAdapter;
import com.ixlevia.photostudio.visual.adapters.RemotePreviewAdapter;
import com.ixlevia.photostudio.visual.components.AddOnsListElement;
import com.ixlevia.photostudio.visual.components.BaseDialogFragment;
import com.ixlevia.photostudio.visual.components.DefaultPackListItem;
import com.ixlevia.photostudio.visual.components.PackListItem;
import com.ixlevia.photostudio.visual.components.PackProgressView;
import com.ixlevia.photostudio.visual.components.ToolSelectionListener;
import com.ixlevia.valrivex.R;

import ads.AdController;

import billing.BillingProvider;

import callbacks.PackActionHost;

import app.core.Lib;

import app.header.GridSpaceDecoration;

import app.pack.PackDownloads;

import events.PackEvent;

import app.ui.imagelist.AdLoadResult;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import purchasedialog.BasePackManager;

import stats.PackStats;

import web.LinkOpener;

/**
 * Implements the tool selection and click listeners so it can serve as the add-on adapter's
 * callbacks, and the download listener so setupRecommended can register it with the pack manager.
 */
public class PackInfoDialog extends BaseDialogFragment
		implements ToolSelectionListener, View.OnClickListener, BasePackManager.DownloadListener {

	/**
	 * The dialog's own holder, built in initArgs or rebuilt from saved state; it is set to null by
	 * setActive and onDestroyView, and several click handlers check for that null to fall back to
	 * closing.
	 */
	private PackListItem packHolder;
	private PackActionHost host;

	/**
	 * Recomputed by updateButtons as "this pack is not downloading right now"; onDownloadClicked
	 * refuses to start a download when it is false.
	 */
	private boolean downloadable;
	/**
	 * dismissDialog does nothing unless this is true.
	 */
	private boolean canClose = true;
	/**
	 * Passed by the back key to setActive, where true pops every back stack entry rather than one.
	 */
	private boolean popAllOnBack = true;
	private boolean checkBoxEnabled;
	private boolean showRecommended;
	/**
	 * Snapshot of the pack's installed state taken in restorePack; together with isLocked it
	 * decides whether the positive button reads Buy now.
	 */
	private boolean installed;

	/**
	 * Id of the shown pack, set in restorePack; download events for other ids only touch the
	 * add-on grid, and it is the id saved in onSaveInstanceState.
	 */
	private int packId;
	/**
	 * A value above zero selects this string resource as the description and also allows the
	 * auto-download checkbox; otherwise the description comes from the data cache.
	 */
	private int descriptionResId;

	private PackProgressView progressView;

	private Handler handler;
	private AddOnsAdapter addOnsAdapter;
	private BasePackManager.AddListener listener;
	private BasePackManager packManager;
	private CheckBox checkBox;
	private AppCompatButton negativeButton;
	private AppCompatButton positiveButton;
	private TextView recommendedText;
	private RecyclerView addOnsRecycler;
	private RecyclerView previewList;
	/**
	 * Created at most once by loadBanner and released in onDestroyView.
	 */
	private AdLoadResult<Object> bannerHolder;

	/**
	 * Creates the ad view once, then requests an ad; the loaded ad is bound and added to the
	 * container only if the fragment still has a context, the activity is available and the
	 * container id is found. A failed load is ignored, leaving no banner.
	 */
	private void loadBanner(final View view, final int id, final ViewGroup.LayoutParams params) {
		if (bannerHolder == null) {
			bannerHolder = AdsManager.getAdView(getContext());
			AdsManager.loadAd(getActivity(), 1, new AdController.AdRequestListener() {
				@Override
				public void onAdLoaded(Object ad) {
					if (getContext() != null && !Lib.isActivityUnavailable(getActivity())) {
						ViewGroup layout = view.findViewById(id);
						if (layout == null) {
							return;
						}
						if (bannerHolder != null) {
							bannerHolder.bind(ad);
							layout.addView(bannerHolder.itemView, params);
						}
					}
				}
				@Override
				public void onAdFailed() {
				}
			});
		}
	}

	/**
	 * Starts a purchase only when the flag is set, the SKU is a regular name and the activity
	 * provides a billing manager. It waits for billing setup, registers a purchase listener, then
	 * calls purchase. Returns true when this flow was started and false otherwise; onBuyClicked
	 * ignores the result.
	 */
	private boolean updateBuyButtonFromBilling(final String sku) {
		if (Lib.getMessenger().getBoolean("USE_GOOLE_IAP") && Lib.getDataCache().isRegularName(sku)  && getActivity() instanceof BillingProvider) {
			final BillingManager manager = ((BillingProvider) getActivity()).getBillingManager();
			if (manager != null) {
				manager.setSetupListener(new BillingManager.SetupListener() {
					@Override
					public void onSetupFailed() {
					}

					@Override
					public void onSetupFinished() {
						manager.addListener(new BillingManager.PurchaseListener() {
							@Override
							public void onPurchasesChanged(List<String> list, boolean isSuccess) {
								// The listener removes itself on either outcome, so it handles a
								// single purchase result.
								manager.removeListener(this);
								if (isSuccess && !list.isEmpty()) {
									BasePackage pack = Lib.getDataCache().getPackByName(list.get(0));
									if (pack != null && pack.isInstalled()) {
										// Uses only the first purchased name: if that pack is
										// installed, the label becomes Buy now while it is still
										// locked and OK once unlocked.
										int resId = pack.isLocked() ? R.string.buy_now : R.string.ok;
										positiveButton.setText(resId);
									}
								}
							}

							@Override
							public void onFailure() {
								manager.removeListener(this);
							}
						});
						manager.purchase(sku);
					}
				});
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks up the views and stores them in fields that updateButtons, setupRecommended and
	 * onDownloadEvent read later, so it has to run before they do. It also switches to the
	 * toolbar-title layout and hides the banner image.
	 */
	private void bindPackInfo(final View view, final BasePackage pack) {
		String videoUrl = pack.getVideoId();
		// The video button is shown only when the pack has a video id.
		if (videoUrl != null) {
			View youTubeView = view.findViewById(R.id.youtube_view);
			youTubeView.setVisibility(View.VISIBLE);
			youTubeView.setOnClickListener(v -> openYoutube(videoUrl, v));
		}

		view.findViewById(R.id.back_btn).setOnClickListener(v -> onBackClicked(v));
		final String packName = pack.getName();
		ImageView img = view.findViewById(R.id.pack_banner);
		TextView description = view.findViewById(R.id.pack_description);
		previewList = view.findViewById(R.id.pack_preview_list_top);
		progressView = view.findViewById(R.id.pack_progress);
		checkBox = view.findViewById(R.id.check_box_view);
		negativeButton = view.findViewById(R.id.negative_btn);
		positiveButton = view.findViewById(R.id.positive_btn);
		recommendedText = view.findViewById(R.id.recommended_text_view);
		previewList.setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.pack_name_toolbar)).setText(packName);
		view.findViewById(R.id.pack_name_toolbar_container).setVisibility(View.VISIBLE);
		view.findViewById(R.id.pack_name_container).setVisibility(View.GONE);
		img.setVisibility(View.GONE);
		final ConstraintLayout layout = view.findViewById(R.id.config3_layout);
		layout.setVisibility(View.VISIBLE);

		// The banner is only requested for packs that are not installed; it is full width,
		// attached to the top of the parent (id 0), with bottom spacing and a top margin that ends
		// at 0.
		if (!pack.isInstalled()) {
			ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
					ConstraintLayout.LayoutParams.MATCH_PARENT,
					ConstraintLayout.LayoutParams.WRAP_CONTENT
			);
			params.topMargin = getResources().getDimensionPixelSize(R.dimen.recycler_view_decorator_space);
			params.topMargin = 0;
			params.topToTop = 0;
			params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.recycler_view_decorator_space);
			loadBanner(view, layout.getId(), params);
		}

		if (showRecommended) {
			setupRecommended(view);
		}

		if (descriptionResId > 0) {
			description.setText(descriptionResId);
		} else {
			description.setText(Lib.getDataCache().getDescription(getResources(), pack.getPackId()));
		}

		// Buttons are set up right away, while the preview grid waits for the first layout so it
		// can size its items from the view width.
		updateButtons();
		setupPreviewGrid(view, pack);
		// Records a view of this pack in the stats.
		PackStats.getInstance().onPackViewed(packId);
	}

	private static void openYoutube(String url, View view) {
		LinkOpener.open(view.getContext(), url);
	}

	/**
	 * Closes by popping one back stack entry, then tells the listener the dialog closed.
	 */
	private void onBackClicked(View v) {
		dismissDialog(false);
		if (listener != null) {
			listener.onDialogClosed(this);
		}
	}

	/**
	 * Rebinds every add-on row, for example to clear a cancelled download's progress.
	 */
	private void refreshAddOns() {
		if (addOnsAdapter != null) {
			addOnsAdapter.notifyItemRangeChanged(0, addOnsAdapter.getItemCount());
		}
	}

	/**
	 * Runs from the data cache init listener, so pack lookups happen only after the cache is
	 * ready. After recreation the holder is rebuilt from the saved id, options and downloading
	 * flag before the pack's id and installed state are read.
	 */
	private void restorePack(Bundle savedInstanceState, View view) {
		if (packHolder == null && savedInstanceState != null) {
			int options = savedInstanceState.getInt("OPTIONS");
			packHolder = new DefaultPackListItem(savedInstanceState.getInt("PACK_ID"), options);
			packHolder.setDownloadingState(savedInstanceState.getBoolean("IS_DOWNLOADING"));
		}

		BasePackage pack = packHolder.getPack();
		packId = pack.getPackId();
		installed = pack.isInstalled();

		bindPackInfo(view, pack);
	}

	/**
	 * Passes the auto-download checkbox state to the listener.
	 */
	private void onAutoDownloadToggled(CompoundButton buttonView, boolean isChecked) {
		if (listener != null) {
			listener.onCheckBoxChanged(isChecked);
		}
	}

	/**
	 * With no holder the dialog just closes. If a download is impossible, because the pack is not
	 * downloadable, is installed or is already downloading, only the installed case closes.
	 * Otherwise, when startDownload returns true, the event is tracked, the label becomes
	 * Downloading and the listener is told; a false return changes nothing.
	 */
	private void onDownloadClicked(BasePackage pack, View v) {
		if (packHolder == null) {
			setActive(false);
			return;
		}

		boolean downloading = PackDownloads.getInstance().isDownloading(pack.getPackId());
		if (!downloadable || pack.isInstalled() || downloading) {
			if (pack.isInstalled()) {
				setActive(false);
			}
		} else {
			if (packManager.startDownload(packHolder)) {
				Lib.trackEventWithParams("ContentDialogEvent", new String[]{"event", "download"});
				positiveButton.setText(R.string.pack_downloading);
				if (listener != null) {
					listener.onDownloadStarted(this);
				}
			}
		}
	}

	/**
	 * Closes the dialog; the listener hears about it only when the pack is not installed.
	 */
	private void onCancelClicked(BasePackage pack, View v) {
		dismissDialog(false);
		if (listener != null && !pack.isInstalled()) {
			listener.onDialogClosed(this);
		}
	}

	/**
	 * Starts the billing flow for a pack that is locked and was installed at bind time; any other
	 * pack just closes the dialog.
	 */
	private void onBuyClicked(BasePackage pack, View v) {
		if (pack.isLocked() && installed) {
			updateBuyButtonFromBilling(pack.getSku());
		} else {
			setActive(false);
		}
	}

	/**
	 * With no holder the dialog closes instead of uninstalling.
	 */
	private void onUninstallClicked(View v) {
		if (packHolder == null) {
			dismissDialog(false);
			return;
		}
		packManager.uninstall(packHolder);
	}

	/**
	 * Keeps its inputs in fields, not in fragment arguments, so after recreation only the pack id,
	 * options and downloading flag come back through saved state, and the listener and flags take
	 * their defaults.
	 */
	public static PackInfoDialog newInstance(final PackListItem packHolder, BasePackManager.AddListener listener,
											 int description, boolean checkBoxEnabled, boolean showRecommended) {
		PackInfoDialog dialog = new PackInfoDialog();
		dialog.initArgs(packHolder, listener, description, checkBoxEnabled, showRecommended);
		return dialog;
	}

	private void notifyHost(int packId) {
		if (host != null) {
			host.onPackClosed(packId);
		}
	}

	/**
	 * needBackUp true pops every back stack entry; false pops the top one.
	 */
	private void dismissDialog(boolean needBackUp) {
		if (canClose) {
			setActive(needBackUp);
		}
	}

	private void initArgs(PackListItem holder, BasePackManager.AddListener listener, int description,
						  boolean checkBoxEnabled, boolean showRecommended) {
		// Makes a new holder from the caller's pack id and options, so the dialog does not keep
		// the caller's item.
		packHolder = new DefaultPackListItem(holder.getPack().getPackId(), holder.getOptions());
		this.listener = listener;
		descriptionResId = description;
		this.checkBoxEnabled = checkBoxEnabled;
		this.showRecommended = showRecommended;
	}

	/**
	 * Waits for a layout pass in which the view has a nonzero width, then removes the listener so
	 * the setup runs once. It uses four columns of width/4 each, e.g. 1080 px gives 270 px items,
	 * and builds eight URLs of the form base + SKU + "/" + 1..8 + ".jpg". Afterwards the enclosing
	 * ScrollView is scrolled back to the top.
	 */
	private void setupPreviewGrid(final View view, final BasePackage pack) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (view.getWidth() == 0) {
					return;
				}
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				getResources().getDimensionPixelSize(R.dimen.pack_dialog_preview_size);
				int spacingPx = getResources().getDimensionPixelSize(R.dimen.recycler_view_decorator_space);
				// Removes an earlier spacing decoration so the gaps are not added twice if the
				// grid is set up again.
				if (previewList.getItemDecorationCount() > 0) {
					previewList.removeItemDecorationAt(0);
				}

				int itemWidth = view.getWidth() / 4;

				previewList.setLayoutManager(new GridLayoutManager(getContext(), 4));
				previewList.addItemDecoration(new GridSpaceDecoration(spacingPx));

				ArrayList<String> urls = new ArrayList<>();
				String base = Lib.getPurchaseManager().defaultTitle() + pack.getSku() + "/";
				for (int i = 1; i <= 8; i++) {
					urls.add(base + i + ".jpg");
				}

				RemotePreviewAdapter adapter = new RemotePreviewAdapter(getContext(), itemWidth);
				adapter.setItems(urls);
				previewList.setAdapter(adapter);

				final ScrollView scrollView = view.findViewById(R.id.scroll_view);
				if (scrollView != null) {
					scrollView.smoothScrollTo(0, 0);
				}
			}
		});
	}

	/**
	 * Lists the locked packs with the same content type as the shown pack; if there are none,
	 * nothing is shown. The grid uses 4 columns on large tablets, 3 on other tablets, otherwise
	 * the resource value, and vertical scrolling is turned off. The download listener is
	 * registered only on this path and removed in onDestroyView.
	 */
	private void setupRecommended(View view) {
		List<BasePackage> list = Lib.getDataCache().getLockedPacks(Lib.getDataCache().getPack(packId).getContentType());
		if (!list.isEmpty()) {
			int spacing = getResources().getDimensionPixelSize(R.dimen.recycler_view_decorator_space);
			String title = getResources().getString(R.string.recommended) + ":";
			recommendedText.setVisibility(View.VISIBLE);
			recommendedText.setText(title);

			addOnsRecycler = view.findViewById(R.id.recycler_view);
			addOnsRecycler.setVisibility(View.VISIBLE);

			int columns = Lib.isTablet() ? (Lib.isLargeTablet() ? 4 : 3) : getResources().getInteger(R.integer.add_ons_screen_columns);

			addOnsRecycler.setLayoutManager(new GridLayoutManager(getContext(), columns) {
				@Override
				public boolean canScrollVertically() {
					return false;
				}
			});

			addOnsRecycler.addItemDecoration(new GridSpaceDecoration(spacing, 0, false));
			addOnsAdapter = new AddOnsAdapter(getContext(), list, this);
			addOnsAdapter.setOnClickListener(this);
			addOnsRecycler.setAdapter(addOnsAdapter);

			packManager.addDownloadListener(this);
		}
	}

	/**
	 * -1 means the pack is not in the recommended list. If the row has no view holder on screen, a
	 * detached holder of view type 1 is created and bound first. The change is then sent with an
	 * (id, progress) payload so the adapter can update only the progress.
	 */
	private void updateItemProgress(int packId, int progress) {
		if (addOnsAdapter == null) {
			return;
		}
		int positionToUpdate = addOnsAdapter.findPositionById(packId);
		if (positionToUpdate == -1) {
			return;
		}
		if (addOnsRecycler.findViewHolderForAdapterPosition(positionToUpdate) == null) {
			RecyclerView.ViewHolder holder = addOnsAdapter.createViewHolder(addOnsRecycler, 1);
			addOnsAdapter.bindViewHolder((AdLoadResult<Object>) holder, positionToUpdate);
		}
		addOnsAdapter.notifyItemChanged(positionToUpdate, Pair.create(packId, progress));
	}

	public void onItemChanged(PackListItem item) {

	}

	@Override
	public void onToolSelected(PackListItem holder) {
		packManager.onToolSelected(holder);
	}

	public void onItemRemoved(PackListItem item) {

	}

	/**
	 * Resets the progress view, then relabels the buttons and attaches new click handlers on every
	 * call. A pack that is not installed gets Download or Downloading plus Close, and the checkbox
	 * when a description resource and the checkbox flag are set. An installed pack gets Buy now or
	 * OK plus Uninstall.
	 */
	public void updateButtons() {
		if (packHolder == null) {
			return;
		}

		BasePackage pack = packHolder.getPack();
		if (pack == null) {
			return;
		}

		progressView.setProgress(0);

		downloadable = !PackDownloads.getInstance().isDownloading(pack.getPackId());
		negativeButton.setText(R.string.close);

		if (!pack.isInstalled()) {
			if (descriptionResId > 0 && checkBoxEnabled) {
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onAutoDownloadToggled(buttonView, isChecked));
			}

			int resId = !downloadable ? R.string.pack_downloading : R.string.download;
			positiveButton.setText(resId);
			positiveButton.setOnClickListener(v -> onDownloadClicked(pack, v));
			negativeButton.setOnClickListener(v -> onCancelClicked(pack, v));
		} else if (pack.isInstalled()) {
			int resId = pack.isLocked() && installed ? R.string.buy_now : R.string.ok;
			positiveButton.setText(resId);
			negativeButton.setText(R.string.uninstall);
			positiveButton.setOnClickListener(v -> onBuyClicked(pack, v));
			negativeButton.setOnClickListener(v -> onUninstallClicked(v));
		}
	}

	@Override
	public PackListItem getCallback() {
		return packHolder;
	}

	/**
	 * Acts only while the fragment is added and not being removed. A null name with
	 * POP_BACK_STACK_INCLUSIVE pops every entry. An IllegalStateException from the pop is printed,
	 * and the host is still notified. Clearing packHolder afterwards makes later clicks take their
	 * null branches.
	 */
	@Override
	public void setActive(boolean needBackUp) {
		if (isAdded() && !isRemoving()) {
			try {
				 if (needBackUp) {
					getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				} else {
					getFragmentManager().popBackStack();
				}
			} catch (IllegalStateException exception) {
				exception.printStackTrace();
			}
			if (packHolder != null) {
				notifyHost(packHolder.getPack().getPackId());
				packHolder = null;
			}
		}
	}

	@Override
	public void onDownloadCancelled(PackListItem holder) {
		// Posted to the main-looper handler so the adapter refresh runs on the main thread.
		handler.post(() -> refreshAddOns());
	}

	/**
	 * Adds the dialog under a fixed tag with a back stack entry, allowing state loss; any
	 * exception, including a failed cast of the activity, is swallowed. Returns this so calls can
	 * be chained.
	 */
	public PackInfoDialog showDialog(Activity activity) {
		try {
			final FragmentTransaction ft = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
			ft.add(this, "PackContentDialog");
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
		} catch (Exception ignored) {
		}
		return this;
	}

	@Override
	public void onToolDeselected(PackListItem holder) {
		packManager.onToolDeselected(holder);
	}

	/**
	 * Only add-on grid elements are passed on to the pack manager.
	 */
	@Override
	public void onClick(View view) {
		if (view instanceof AddOnsListElement) {
			AddOnsListElement element = (AddOnsListElement) view;
			packManager.onAddOnClick(element);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, Lib.getThemeAddOnsId());
		// Main-looper handler used by onDownloadCancelled.
		handler = new Handler(Looper.getMainLooper());
		packManager = BasePackManager.create(getActivity());
	}

	/**
	 * Takes the host from the context when it implements PackActionHost. The root view is made
	 * focusable and given focus so back key presses reach onKey.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Context context = requireContext();
		if (context instanceof PackActionHost) {
			host = (PackActionHost) context;
		}
		View v = inflater.inflate(R.layout.pack_info_dialog, container);
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		v.setOnKeyListener(this);
		v.setBackgroundColor(SystemUtils.resolveThemeAttribute(requireContext(), R.attr.colorPrimary));
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the download listener registered in setupRecommended, the holder and the banner
		// ad.
		packManager.removeDownloadListener(this);
		packHolder = null;
		AdsManager.release(bannerHolder);
	}

	/**
	 * Carries the pack id as first and progress or a code as second. Every event updates the
	 * add-on grid first. Type 4 is handled as an error: codes 1006, 1008 and -100 show fixed
	 * messages, and any other code goes to showDownloadError with the event text. Other types
	 * touch the dialog only for its own pack.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDownloadEvent(PackEvent event) {
		int type = event.getType();
		int progress = event.getSecond();
		int packId = event.getFirst();

		updateItemProgress(packId, progress);

		if (type == 4) {
			if (progress == 1006) {
				packManager.showMessage(R.string.not_enough_space_error);
			} else if (progress == 1008) {
				packManager.showMessage(R.string.some_download_error);
			} else if (progress == -100) {
				packManager.showMessage(R.string.connection_error);
			} else {
				String url = event.getText();
				packManager.showDownloadError(String.valueOf(progress), packId, progress, url);
			}
			// For this dialog's pack, an error resets the progress, restores the Download label
			// and clears the holder's downloading flag.
			if (this.packId == packId) {
				if (progressView != null && progressView.getParent() != null) {
					progressView.setProgress(0);
				}
				positiveButton.setText(R.string.download);
				if (packHolder == null) {
					return;
				}
				packHolder.setDownloadingState(false);
			}
		} else {
			if (this.packId != packId) {
				return;
			}
			// The parent check skips a progress view that is no longer attached; type 3 rebuilds
			// the buttons, any other type shows the progress value.
			if (progressView != null && progressView.getParent() != null) {
				if (type == 3) {
					updateButtons();
				} else {
					progressView.setProgress(progress);
				}
			}
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only ACTION_UP is handled, so each back press closes once, and the key is consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
			dismissDialog(popAllOnBack);
			if (listener != null) {
				listener.onDialogClosed(this);
			}
			return true;
		}
		return false;
	}

	@Override
	public void onPause() {
		// Events arrive only between onResume and onPause; progress sent while paused is not
		// delivered here.
		EventBus.getDefault().unregister(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The pack id is always saved; the downloading flag and options only while a holder
		// exists, and restorePack reads all three.
		outState.putInt("PACK_ID", packId);
		if (packHolder != null) {
			outState.putBoolean("IS_DOWNLOADING", PackDownloads.getInstance().isDownloading(packId));
			outState.putInt("OPTIONS", packHolder.getOptions());
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Restore is delayed until the data cache reports it is initialised.
		Lib.getDataCache().addInitListener(() -> restorePack(savedInstanceState, view));
	}
}
