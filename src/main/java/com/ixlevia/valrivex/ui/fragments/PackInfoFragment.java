/*
 * Shows a content pack's banner, name and description with an install button, and follows that
 * pack's download through event bus events. onCreateView chooses the starting state from the
 * cached pack. If the pack is not installed, it shows the install button, disabled when a download
 * is already running. If the pack is installed, active by SKU and not pending, it starts a delete
 * task. While the fragment is resumed, main-thread PackEvents update the button and progress bar
 * and show failure messages, and a finished download is reported to the hosting activity. As a
 * DownloadListener, the fragment updates the bar and, on finish, asks the activity to install
 * through the main-thread executor.
 */
package com.ixlevia.valrivex.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.utils.ContentDeleteTask;
import com.ixlevia.valrivex.R;
import com.ixlevia.valrivex.ui.components.PackProgressView;

import purchasedialog.BasePackManager;

import app.core.Lib;

import callbacks.DownloadListener;

import events.PackEvent;

import app.editor.PackRepository;

import app.pack.PackDownloads;

import concurrency.MainThreadExecutor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PackInfoFragment extends Fragment implements DownloadListener {
    public static final String TAG = PackInfoFragment.class.getSimpleName();

    private BasePackManager downloadNotifier;
    private TextView descriptionView;
    private AppCompatButton actionButton;
    private PackProgressView progressView;
    private MainThreadExecutor executor;
    private PackageStateListener listener;
    /**
     * Set by newInstance as a field rather than stored in the argument bundle. Used both to look
     * up the pack and to filter events.
     */
    private int packId;

    public void setPackId(int packId) {
        this.packId = packId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fails early when the host cannot receive pack callbacks, because listener is cast from
        // the activity a few lines below.
        if (!(getActivity() instanceof PackageStateListener)) {
            throw new IllegalArgumentException("Activity doesn't implement PackageStateListener");
        }
        downloadNotifier = BasePackManager.create(getActivity());
        // The pack may be null. In that case the state setup below is skipped, but the name and
        // banner still load.
        final BasePackage pack = Lib.getDataCache().getPack(packId);
        executor = new MainThreadExecutor();
        listener = (PackageStateListener) getActivity();

        View view = inflater.inflate(R.layout.fragment_pack_info, null);
        ImageView bannerView = view.findViewById(R.id.banner);

        TextView nameView = view.findViewById(R.id.pack_name);
        descriptionView = view.findViewById(R.id.pack_description);

        actionButton = view.findViewById(R.id.positive_btn);
        // Starts hidden and becomes visible only for a pack that is not installed, so installed or
        // unknown packs show no button.
        actionButton.setVisibility(View.INVISIBLE);
        // The click handler keeps the pack looked up here, not a fresh lookup at click time.
        actionButton.setOnClickListener(v -> startDownload(pack, v));

        progressView = view.findViewById(R.id.pack_progress);
        progressView.setVisibility(View.VISIBLE);

        nameView.setText(Lib.getDataCache().getPackName(packId));

        if (pack != null) {
            if (!pack.isInstalled()) {
                descriptionView.setText(PackRepository.getPackDescription(getContext(), packId));
                actionButton.setText(R.string.common_install);
                actionButton.setVisibility(View.VISIBLE);

                // Show the downloading state if a download of this pack is already running
                if (PackDownloads.getInstance().isDownloading(packId)) {
                    actionButton.setText(R.string.dialog_downloading);
                    actionButton.setTextColor(getResources().getColor(R.color.gray_install));
                    actionButton.setEnabled(false);
                }
            } else {
                // An installed pack whose SKU is active gets deleted. Setting pending before start
                // stops a later onCreateView for the same pack from launching a second delete
                // task.
                if (Lib.getDataCache().isActiveName(pack.getSku())) {
                    if (!pack.isPending()) {
                        descriptionView.setText(R.string.dialog_uninstalling);
                        final ContentDeleteTask deleteTask = new ContentDeleteTask(pack, this);
                        pack.setPending(true);
                        deleteTask.start();
                    }
                }
            }
        }
        RequestOptions requestOptions = new RequestOptions().dontAnimate().centerCrop().diskCacheStrategy(DiskCacheStrategy.DATA);
        Glide.with(getActivity()).load(Lib.getDataCache().getPackUri(packId)).apply(requestOptions).into(bannerView);
        return view;
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with register in onResume, so events arriving while paused
        // never reach this fragment's views.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    /**
     * Greys out and disables the button at once so repeated taps cannot request the same download
     * again. Only updateButtonState(false) re-enables it.
     */
    private void startDownload(BasePackage pack, View view) {
        final Button downloadBtn = (AppCompatButton) view;
        downloadBtn.setEnabled(false);
        downloadBtn.setText(R.string.dialog_downloading);
        downloadBtn.setTextColor(getResources().getColor(R.color.gray_install));
        PackDownloads.getInstance().download(pack);
    }

    private void updateButtonState(boolean isDownloading) {
        // After detach, getResources and getContext cannot be used, so late events are dropped
        // here.
        if (!isAdded()) {
            return;
        }
        if (isDownloading) {
            actionButton.setText(R.string.dialog_downloading);
            actionButton.setTextColor(getResources().getColor(R.color.gray_install));
            actionButton.setEnabled(false);
        } else {
            // Restores the install state and makes the button visible, even if onCreateView left
            // it hidden.
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setEnabled(true);
            actionButton.setText(R.string.common_install);
            descriptionView.setText(PackRepository.getPackDescription(getContext(), packId));
            actionButton.setTextColor(getResources().getColor(R.color.blue_install));
        }
    }

    /**
     * Error messages are shown for failure events of any pack. Only handleDownloadState filters by
     * this fragment's pack id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(PackEvent event) {
        int type = event.getType();
        int progress = event.getSecond();
        int pack = event.getFirst();

        // Event type 4 is an error; the second value then holds the error code
        if (type == 4) {
            // Codes 1006, 1008 and -100 each map to a fixed message resource. Any other code is
            // passed to showDownloadError as text, together with the event's own text.
            if (progress == 1006) {
                downloadNotifier.showMessage(R.string.not_enough_space_error);
            } else if (progress == 1008) {
                downloadNotifier.showMessage(R.string.some_download_error);
            } else if (progress == -100) {
                downloadNotifier.showMessage(R.string.connection_error);
            } else {
                final String textError = event.getText();
                downloadNotifier.showDownloadError(String.valueOf(progress), pack, progress, textError);
            }
        }
        handleDownloadState(type, pack, progress);
    }

    // State 1: download started, 2: progress, 3: finished, 4: failed
    private void handleDownloadState(int state, int packId, int progress) {
        // Events for other packs are ignored. For example, an event for pack 7 does nothing while
        // this fragment shows pack 3.
        if (packId != this.packId) return;

        if (state == 1) {
            updateButtonState(true);
        } else if (state == 2) {
            progressView.setProgress(progress);
        } else if (state == 3 || state == 4) {
            progressView.setProgress(0);
            if (state == 3) {
                listener.onPackDownloaded(packId);
            } else {
                updateButtonState(false);
            }
        }
    }

    @Override
    public void onStart() {
        // Also the fragment's own lifecycle onStart, which must reach the superclass.
        super.onStart();
    }

    @Override
    public void onProgress(int progress) {
        // Forwards progress reported through the DownloadListener callback straight to the bar.
        progressView.setProgress(progress);
    }

    @Override
    public void onFinish(boolean isPackAlreadyInstalled) {
        progressView.setProgress(0);
        // Runs the install request on the main-thread executor, because requestPackInstall updates
        // the button and description views.
        executor.execute(() -> requestPackInstall());
    }

    private void requestPackInstall() {
        listener.onPackInstallRequested(packId);
        updateButtonState(false);
    }

    /**
     * Contract the hosting activity must implement. onCreateView throws if it does not.
     */
    public interface PackageStateListener {
        void onPackInstallRequested(int packId);

        void onPackDownloaded(int packId);
    }

    /**
     * The pack id must be set before onCreateView runs, because the view setup reads it
     * immediately.
     */
    public static PackInfoFragment newInstance(int packId) {
        final PackInfoFragment fragment = new PackInfoFragment();
        fragment.setPackId(packId);
        return fragment;
    }
}
