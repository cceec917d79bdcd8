/*
 * Keeps one process-wide map from clip id to frame item and routes each JS-facing call to the item
 * with that id. Every routing method does nothing for an unknown id, so calls after close or for
 * an id never created are ignored. createVideoClip is the only way items enter the map. close,
 * removeItem (called from an item's dispose) and recovery are the ways they leave.
 */
package io.dcloud.shortvideo.clip;

import io.dcloud.common.DHInterface.IWebview;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoClipMgr {

    private static VideoClipMgr mgr;

    private HashMap<String, VideoClipFrameItem> videos;

    private VideoClipMgr(){
        videos = new HashMap<>();
    }

    /**
     * Created on the first call; the second null check inside the lock keeps two racing callers
     * from each building an instance.
     */
    public static VideoClipMgr getInstance(){
        if (mgr == null){
            synchronized (VideoClipMgr.class){
                if (mgr == null)
                    mgr = new VideoClipMgr();
            }
        }
        return mgr;
    }

    public void createVideoClip(IWebview webview, String id, JSONArray array, JSONObject jsonObject){

        VideoClipFrameItem videoClipFrameItem;
        // An existing id keeps its item untouched, and the new position array and style are
        // ignored. A new item attaches itself to the webview inside its constructor.
        if (videos.containsKey(id)){
            videoClipFrameItem = videos.get(id);
        }else{
            videoClipFrameItem = new VideoClipFrameItem(webview.getContext(), webview, array, jsonObject, id);
            videos.put(id, videoClipFrameItem);
        }
    }

    public void start(String id){
        VideoClipFrameItem videoClipFrameItem = null;
        if (videos != null && videos.containsKey(id)){
            videoClipFrameItem = videos.get(id);
        }
        if (videoClipFrameItem == null)
            return;
        videoClipFrameItem.start();
    }

    public void stop(String id){
        VideoClipFrameItem videoClipFrameItem = null;
        if (videos != null && videos.containsKey(id)){
            videoClipFrameItem = videos.get(id);
        }
        if (videoClipFrameItem == null)
            return;
        videoClipFrameItem.stop();
    }

    public void save(String id,  JSONObject object, String cb){
        VideoClipFrameItem videoClipFrameItem = null;
        if (videos != null && videos.containsKey(id)){
            videoClipFrameItem = videos.get(id);
        }
        if (videoClipFrameItem == null)
            return;
        videoClipFrameItem.save(object, cb);
    }

    public void setStyle(String id, JSONObject object){
        VideoClipFrameItem videoClipFrameItem = null;
        if (videos != null && videos.containsKey(id)){
            videoClipFrameItem = videos.get(id);
        }
        if (videoClipFrameItem == null)
            return;
        videoClipFrameItem.setStyle(object);
    }

    /**
     * Order: the item releases its player and event registrations, then leaves the map, then its
     * frame is detached from the webview.
     */
    public void close(IWebview webview, String id){
        VideoClipFrameItem videoClipFrameItem = null;
        if (videos != null && videos.containsKey(id)){
            videoClipFrameItem = videos.get(id);
        }
        if (videoClipFrameItem == null)
            return;
        videoClipFrameItem.close();
        videos.remove(id);
        webview.removeFrameItem(videoClipFrameItem);
    }

    public void addEventListener(String id, String eventName, String callbackId){
        VideoClipFrameItem videoClipFrameItem = null;
        if (videos != null && videos.containsKey(id)){
            videoClipFrameItem = videos.get(id);
        }
        if (videoClipFrameItem == null)
            return;
        videoClipFrameItem.addEventListener(eventName, callbackId);
    }

    public void removeItem(String id){
        if (videos != null && videos.containsKey(id)){
            videos.remove(id);
        }
    }

    /**
     * Closes every item and clears the map only after the loop, because removing entries while
     * iterating keySet would throw ConcurrentModificationException.
     */
    public void recovery(){
        if (videos != null && videos.size() > 0){
            Set<String> ids = videos.keySet();
            for (String key :
                    ids) {
                videos.get(key).close();
            }

            videos.clear();
        }
    }

    public void resize(String id, JSONArray array){
        VideoClipFrameItem videoClipFrameItem = null;
        if (videos != null && videos.containsKey(id)){
            videoClipFrameItem = videos.get(id);
        }
        if (videoClipFrameItem == null)
            return;
        videoClipFrameItem.resize(array);
    }
}
