// Stand-in for ChatKit's (com.stfalcon.chatkit) image loader callback, which is not served here:
// the app loads each avatar itself (with Glide) into the view the message list hands it.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {

    void loadImage(ImageView imageView, String url, Object payload);
}
