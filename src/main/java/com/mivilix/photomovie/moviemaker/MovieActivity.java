/*
 * Runs the photo-movie editor screen. On creation it opens an image picker, and the chosen photo
 * paths go to a MoviePresenter that drives a GL texture view preview. The activity attaches itself
 * to the presenter as a MovieView and receives the filter and transfer item lists through it. The
 * bottom bar calls back into the activity to open the filter, transfer or music menus, or to
 * export. The filter and transfer menus are inflated from view stubs on first use, and either
 * closes on back or on a touch above its top edge. Pause and resume are passed to both the
 * presenter and the texture view.
 */
package com.mivilix.photomovie.moviemaker;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.mivilix.R;
import com.mivilix.language.locale.LocaleManager;
import com.mivilix.music.activities.DiscoverMusicActivity;
import com.mivilix.photomovie.moviemaker.widget.FilterItem;
import com.mivilix.photomovie.moviemaker.widget.MovieBottomView;
import com.mivilix.photomovie.moviemaker.widget.MovieFilterView;
import com.mivilix.photomovie.moviemaker.widget.MovieTransferView;
import com.mivilix.photomovie.moviemaker.widget.TransferItem;
import com.mivilix.photomovie.render.GLTextureView;
import com.mivilix.uiactivitis.BaseActivity;
import com.mivilix.utils.GlideImageEngine;
import com.mivilix.utils.PermanentPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MovieActivity extends BaseActivity
        implements MovieView, MovieBottomView.BottomViewCallback {

    static {
        // Runs once when the class loads, before any instance exists, so vector drawables from
        // resources work in every layout this activity inflates.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Created in the constructor so it exists before onCreate. It is attached in onCreate and
     * detached in onDestroy.
     */
    private MoviePresenter presenter;
    private GLTextureView textureView;
    private MovieBottomView bottomView;
    /**
     * Stays null until the first showFilterMenu call inflates it. The null checks in
     * dispatchTouchEvent and onBackPressed rely on that.
     */
    private MovieFilterView filterView;
    private MovieTransferView transferView;
    /**
     * Its visibility doubles as the "no photos yet" flag. It stays visible until the picker
     * returns a result, then it is set to GONE.
     */
    private View addView;

    /**
     * Handed to the filter view only once, when that view is inflated. Items set after the menu
     * first opens never reach it.
     */
    private List<FilterItem> filterItems;
    private List<TransferItem> transferItems;
    private String initialUri;
    private int requestCode = 121;
    private boolean isDarkTheme;

    /**
     * Registered in onCreate, which Android requires to happen before the activity starts. It is
     * only launched from openMusicPicker.
     */
    private ActivityResultLauncher<Intent> musicPickerLauncher;


    public MovieActivity() {
        presenter = new MoviePresenter();
    }

    // Check if the touch is below the top edge of the popup menu
    private boolean isTouchBelowView(View view, MotionEvent event) {
        // location[1] is the view's top edge. For example, with the top at 900 a touch at raw Y
        // 1200 gives true (inside the menu), and a touch at 400 gives false.
        int[] location = new int[2];
        view.getLocationInWindow(location);
        float rawY = event.getRawY();
        return rawY > location[1];
    }

    // Check if photos were not selected from the photoPicker
    private boolean hasNoSelectedPhotos() {
        // if photoPicker add button is visible after startup of movie activity it means there is
        // no photo imported to preview
        if (addView.getVisibility() == View.VISIBLE) {
            // Shown on every guarded action while no photos are loaded. Callers then return
            // without doing anything.
            Toast.makeText(this,
                    getResources().getString(R.string.please_select_photos),
                    Toast.LENGTH_LONG
            ).show();
            return true;
        }
        return false;
    }

    // Opens an external library for photo selection
    private void openPhotoPicker() {
        // Images only, at most 9, with cropping, rotation and scaling enabled. The result comes
        // back through the listener below, not through onActivityResult.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideImageEngine.getInstance())
                .theme(R.style.picture_WeChat_style)
                .isMultipleSkipCrop(true)
                .isWeChatStyle(true)
                .isEnableCrop(true)
                .rotateEnabled(true)
                .scaleEnabled(true)
                .maxSelectNum(9)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {

                        // Paths keep the order the picker returns them in. A cropped or rotated
                        // photo is taken from the picker's edited copy.
                        ArrayList<String> selectedPaths = new ArrayList<>();
                        for (LocalMedia media : result) {
                            selectedPaths.add(media.isCut() ? media.getCutPath() : media.getRealPath());
                        }

                        // Hiding the add button afterwards turns hasNoSelectedPhotos false, which
                        // unlocks export and the menus.
                        presenter.setPhotos(selectedPaths);
                        addView.setVisibility(View.GONE);
                    }

                    // Cancelling leaves the add button visible, so the guarded actions keep
                    // refusing until photos are picked.
                    @Override
                    public void onCancel() {

                    }
                });
    }

    // Receives the filter items from the presenter
    @Override
    public void setFilterItems(List<FilterItem> filterItems) {
        this.filterItems = filterItems;
    }

    // Return a GL Texture view
    @Override
    public GLTextureView getTextureView() {
        return textureView;
    }


    // This method is responsible for taking actions based on touch events
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Only the initial press is checked. Returning true consumes it, so the touch that closes
        // a menu does not also reach the views under it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // If filter Menu is visible and click is outside of filter Menu
            if (filterView != null && filterView.getVisibility() == View.VISIBLE && !isTouchBelowView(filterView, event)) {
                filterView.hide();
                bottomView.setVisibility(View.VISIBLE);
                return true;
            }
            // If transfer Menu is visible and click is outside of transfer Menu
            if (transferView != null && transferView.getVisibility() == View.VISIBLE && !isTouchBelowView(transferView, event)) {
                transferView.hide();
                bottomView.setVisibility(View.VISIBLE);
                return true;
            }
        }
        // Touches inside a menu, or when no menu is open, are dispatched normally.
        return super.dispatchTouchEvent(event);
    }

    // This method initializes the exporting process
    @Override
    public void startExport() {

        // Nothing is exported until photos exist.
        if (hasNoSelectedPhotos()) return;

        presenter.exportMovie();
    }

    /**
     * A first back press only closes an open menu. The exit dialog appears only when no menu is
     * showing.
     */
    @Override
    public void onBackPressed() {
        // Back action hides the opened menu, otherwise asks whether to leave the editor

        if (filterView != null && filterView.getVisibility() == View.VISIBLE) {
            filterView.hide();
            bottomView.setVisibility(View.VISIBLE);
        } else if (transferView != null && transferView.getVisibility() == View.VISIBLE) {
            transferView.hide();
            bottomView.setVisibility(View.VISIBLE);
        }else {
            {
                // Not cancelable, so only its two buttons can close it.
                final AlertDialog dialog = new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle(getResources().getString(R.string.do_you_want_to_exit))
                        .setMessage(getResources().getString(R.string.all_modification_will_be_discard))
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                MovieActivity.this.finish();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        })
                        .setIcon(R.drawable.alert)
                        .create();

                // Button styling waits for onShow because AlertDialog.getButton returns null
                // before the dialog is shown.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {

                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.red));
                    }
                });

                dialog.show();

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate and setContentView, so strings inflated into
        // the layout use it.
        LocaleManager.getInstance().applyLocale(getResources());
        // Set before the content is attached so the window is fullscreen from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // Only the exact string "Dark" selects the dark status bar color.
        isDarkTheme = new PermanentPreferences().getTheme().equals("Dark");

        // From Lollipop on we can use a custom status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {

            if (isDarkTheme)
                getWindow().setStatusBarColor(getResources().getColor(R.color.color_dark));
            else
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
        }

        setContentView(R.layout.activity_demo);
        textureView = findViewById(R.id.gl_texture);
        bottomView = findViewById(R.id.movie_bottom_layout);
        addView = findViewById(R.id.movie_add);
        // textureView is assigned above, so getTextureView already returns it once the presenter
        // is attached.
        presenter.attachView(this);
        bottomView.setCallback(this);

        View.OnClickListener addListener = v -> openPhotoPicker();
        // The picker opens straight away on creation. The add button can open it again later.
        openPhotoPicker();
        addView.setOnClickListener(addListener);

        // Create a special data folder for the application

        PermanentPreferences permanentPreferences = new PermanentPreferences();
        String mainPath = permanentPreferences.getPath();
        // Hidden .Temp folder under the stored path. It is created only if missing, and the mkdirs
        // result is ignored.
        File dataPath = new File(mainPath + "/.Temp");
        if (!dataPath.exists()) {
            dataPath.mkdirs();
        }

        findViewById(R.id.movie_back).setOnClickListener(v -> onBackPressed());

        musicPickerLauncher = registerForActivityResult(new StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Only an OK result is used. Its data URI is forwarded unchanged to the presenter.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Uri uri = result.getData().getData();
                    // Inform the presenter about the musicPicker result
                    presenter.setMusic(uri);
                }
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching lets the presenter drop its reference to this activity.
        presenter.detachView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both the presenter and the GL view must be paused, otherwise rendering keeps running in
        // the background.
        presenter.onPause();
        textureView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-empty initialUri is sent to the presenter again on every resume, not only the
        // first.
        if (!TextUtils.isEmpty(initialUri)) {
            presenter.setMusic(Uri.parse(initialUri));
        }

        presenter.onResume();
        textureView.onResume();
    }

    // Receives the transfer items from the presenter
    @Override
    public void setTransferItems(List<TransferItem> transferItems) {
        this.transferItems = transferItems;
    }

    // Makes transferMenu visible
    @Override
    public void showTransferMenu() {
        // Same photo guard as export and the other menus.
        if (hasNoSelectedPhotos()) return;

        // ViewStub.inflate works only once, so the inflated view is cached here and reused on
        // later calls.
        if (transferView == null) {
            ViewStub viewStub = findViewById(R.id.movie_menu_transfer_stub);
            transferView = (MovieTransferView) viewStub.inflate();
            // Kept hidden right after inflation so that show() does the reveal.
            transferView.setVisibility(View.GONE);
            transferView.setItemList(transferItems);
            // The presenter receives the item selections from this menu.
            transferView.setTransferCallback(presenter);
        }
        bottomView.setVisibility(View.GONE);
        transferView.show();
    }


    // Makes filterMenu visible
    @Override
    public void showFilterMenu() {


        if (hasNoSelectedPhotos()) return;

        if (filterView == null) {
            ViewStub viewStub = findViewById(R.id.movie_menu_filter_stub);
            filterView = (MovieFilterView) viewStub.inflate();
            filterView.setVisibility(View.GONE);
            filterView.setItemList(filterItems);
            filterView.setFilterCallback(presenter);
        }
        // The bottom bar is hidden while a menu is open. Every close path sets it visible again.
        bottomView.setVisibility(View.GONE);
        filterView.show();
    }

    // Shows music picker music activity
    @Override
    public void openMusicPicker() {
        if (hasNoSelectedPhotos()) return;

        // The chosen track comes back through musicPickerLauncher's callback as a URI.
        Intent intent = new Intent(MovieActivity.this, DiscoverMusicActivity.class);
        musicPickerLauncher.launch(intent);

    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
