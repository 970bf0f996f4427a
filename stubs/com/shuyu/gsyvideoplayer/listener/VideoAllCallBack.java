// Stand-in for the GSYVideoPlayer library (com.shuyu.gsyvideoplayer): only the members this app
// calls, playing through the platform VideoView.
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {

    void onPrepared(String url);

    void onAutoComplete(String url);

    void onPlayError(String url);
}
