/*
 * Contract between the presenter and the editor screen: it pushes item lists to the screen and
 * pulls the GL texture view and host Activity.
 */
package com.mivilix.photomovie.moviemaker;

import android.app.Activity;

import com.mivilix.photomovie.moviemaker.widget.FilterItem;
import com.mivilix.photomovie.moviemaker.widget.TransferItem;
import com.mivilix.photomovie.render.GLTextureView;

import java.util.List;

public interface MovieView {
    void setFilterItems(List<FilterItem> filterItems);

    void setTransferItems(List<TransferItem> transferItems);

    GLTextureView getTextureView();

    Activity getActivity();
}
