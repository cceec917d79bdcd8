/*
 * Process-wide registry that maps a video id to its ShortFrameItem and routes recording, camera,
 * style, resize and background-music calls to it. Creation waits for camera and microphone
 * permission, and the item is built only once the number of grants matches the number of requested
 * permissions. Event listeners added before the item exists are buffered per id, attached when it
 * is built, and then dropped from the buffer. close and recovery release items and remove them
 * from the map, while removeVideo only removes the entry; uploads go to a new UpLoadMgr on each
 * call.
 */
package io.dcloud.shortvideo.record;

import android.Manifest;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.util.PermissionUtil;
import io.dcloud.shortvideo.upload.UpLoadMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShortVideoMgr {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static ShortVideoMgr mgr= null ;

    /**
     * Maps video id to (listener id to event name). The item made for the id keeps one listener
     * per event name.
     */
    private Map<String, Map<String,String>> listeners = new HashMap<>();
    /**
     * Live items by video id; an id enters only after its permissions are granted, so lookups miss
     * while a request is still pending.
     */
    private HashMap<String, ShortFrameItem> videos = new HashMap<>();


    public static ShortVideoMgr getInstance(){
        if(mgr == null){
            synchronized (ShortVideoMgr.class){
                if(mgr == null){
                    mgr = new ShortVideoMgr();
                }
            }
        }
        return mgr;
    }

    public void createShortVideo(final IWebview webview,final String videoUUid, final String uuid, final JSONArray args, final JSONObject styles) {
        // A one-element array lets the anonymous callback assign the item, since captured locals
        // must be effectively final.
        final ShortFrameItem[] videoFrame = {null};
        // An id that already has an item is left as it is, and no permission request is made.
        if (videos.containsKey(videoUUid)) {
            videoFrame[0] = videos.get(videoUUid);
            return;
        }

        PermissionUtil.StreamPermissionRequest mStreamPermissionRequest =
                new PermissionUtil.StreamPermissionRequest(webview.obtainApp()){
                    // Collects the grants for this one request; each onGranted call adds one
                    // entry.
                    private List<String> permissions = new ArrayList<>();
                    @Override
                    public void onGranted(String p) {
                        permissions.add(p);
                        // Returns early until as many grants as getSystemRequestPermission()
                        // entries have arrived, so the item is built once, on the last grant.
                        if(permissions.size() < getSystemRequestPermission().length){
                            return;
                        }
                        videoFrame[0] = new ShortFrameItem(webview.getContext(),webview,args,styles,videoUUid);
                        videos.put(videoUUid,videoFrame[0]);
                        // Replays listeners buffered by addEventListener before the item existed,
                        // then drops the buffer so they cannot be attached a second time.
                        if(listeners.containsKey(videoUUid)){
                            Map<String,String> obj =  listeners.get(videoUUid);
                            for (String listenerUUid : obj.keySet()) {
                                videoFrame[0].addEventListener(obj.get(listenerUUid),listenerUUid);
                            }
                            listeners.remove(videoUUid);
                        }
                    }

                    @Override
                    public void onDenied(String p) {

                    }
                };
        // The same two permissions are then requested from the system below, so the grant count
        // can reach the length checked in onGranted.
        mStreamPermissionRequest.setRequestPermission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        PermissionUtil.requestSystemPermissions(webview.getActivity(),
                new String[]{Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO,},
                20012, mStreamPermissionRequest);
    }

    /**
     * Like the other per-id operations below, this looks up the item and does nothing if the id
     * has no live item, whether it was never created, is still waiting for permission, or was
     * closed or recovered.
     */
    public void resize(String videoUUid, JSONArray args) {
        ShortFrameItem shortFrameItem = null;
        if (videos != null && videos.containsKey(videoUUid)) {
            shortFrameItem = videos.get(videoUUid);
        }
        if (shortFrameItem != null) {
            shortFrameItem.resize(args);
        }
    }

    public void startRecording(String videoUUid, JSONObject args) {
        ShortFrameItem shortFrameItem = null;
        if (videos != null && videos.containsKey(videoUUid)) {
            shortFrameItem = videos.get(videoUUid);
        }
        if (shortFrameItem != null) {
            shortFrameItem.startRecording(args);
        }
    }

    public void pauseRecording(String videoUUid) {
        ShortFrameItem shortFrameItem = null;
        if (videos != null && videos.containsKey(videoUUid)) {
            shortFrameItem = videos.get(videoUUid);
        }
        if (shortFrameItem != null) {
            shortFrameItem.pauseRecording();
        }
    }

    public void resumeRecording(String videoUUid) {
        ShortFrameItem shortFrameItem = null;
        if (videos != null && videos.containsKey(videoUUid)) {
            shortFrameItem = videos.get(videoUUid);
        }
        if (shortFrameItem != null) {
            shortFrameItem.resumeRecording();
        }
    }

    public void stopRecording(String videoUUid) {
        ShortFrameItem shortFrameItem = null;
        if (videos != null && videos.containsKey(videoUUid)) {
            shortFrameItem = videos.get(videoUUid);
        }
        if (shortFrameItem != null) {
            shortFrameItem.stopRecording();
        }
    }

    /**
     * Releases the item, forgets the id and detaches the item from the given webview, in that
     * order.
     */
    public void close(IWebview webview, String videoUUid) {
        ShortFrameItem shortFrameItem = null;
        if (videos != null && videos.containsKey(videoUUid)) {
            shortFrameItem = videos.get(videoUUid);
        }
        if (shortFrameItem != null) {
            shortFrameItem.release();
            videos.remove(videoUUid);
            webview.removeFrameItem(shortFrameItem);
        }
    }
    /**
     * Releases every item and empties the map; no webview is given, so items are not detached from
     * one here.
     */
    public void recovery(){
        if(videos != null){
            for (String key : videos.keySet()) {
                ShortFrameItem video = videos.get(key);
                video.release();
            }
            videos.clear();
        }
    }

    /**
     * Only forgets the id; the item is neither released nor detached, which leaves that to the
     * caller.
     */
    public void removeVideo(String uuid){
        if(videos != null && videos.containsKey(uuid)){
            videos.remove(uuid);
        }
    }

    /**
     * With a live item the listener attaches at once; otherwise it is buffered under the video id
     * and keyed by listener id, so registering the same listener id again replaces its earlier
     * event name.
     */
    public void addEventListener(String videoUUid, String eventName, String listenerUUid) {
        ShortFrameItem shortFrameItem = null;
        if (videos != null && videos.containsKey(videoUUid)) {
            shortFrameItem = videos.get(videoUUid);
        }
        if (shortFrameItem != null) {
            shortFrameItem.addEventListener(eventName, listenerUUid);
        } else {
           //缓存
            Map<String,String> obj = null ;
            if(listeners.containsKey(videoUUid)){
                obj = listeners.get(videoUUid);
            }else{
                obj = new HashMap<>();
            }
            obj.put(listenerUUid,eventName);
            listeners.put(videoUUid,obj);
        }
    }

    public void switchCamera(String videoUUid) {
        ShortFrameItem shortFrameItem = null;
        if( videos != null && videos.containsKey(videoUUid) ){
            shortFrameItem = videos.get(videoUUid);
        }
        if(shortFrameItem != null){
            shortFrameItem.switchCamera();
        }
    }

    public void setStyles(String videoUUid,JSONObject styles) {
        ShortFrameItem shortFrameItem = null;
        if( videos != null && videos.containsKey(videoUUid) ){
            shortFrameItem = videos.get(videoUUid);
        }
        if(shortFrameItem != null){
            shortFrameItem.setStyle(styles , true);
        }
    }

    /**
     * The four mix-audio methods map start, resume, pause and stop onto the item's play-music
     * calls, with the same silent miss for unknown ids.
     */
    public void startMixAudio(String videoUUid, JSONObject jsargs){
        ShortFrameItem shortFrameItem = null;
        if( videos != null && videos.containsKey(videoUUid) ){
            shortFrameItem = videos.get(videoUUid);
        }
        if(shortFrameItem != null){
            shortFrameItem.startPlayMusic(jsargs);
        }
    }

    public void resumeMixAudio(String videoUUid){
        ShortFrameItem shortFrameItem = null;
        if( videos != null && videos.containsKey(videoUUid) ){
            shortFrameItem = videos.get(videoUUid);
        }
        if(shortFrameItem != null){
            shortFrameItem.resumePlayMusic();
        }
    }

    public void pauseMixAudio(String videoUUid){
        ShortFrameItem shortFrameItem = null;
        if( videos != null && videos.containsKey(videoUUid) ){
            shortFrameItem = videos.get(videoUUid);
        }
        if(shortFrameItem != null){
            shortFrameItem.pausePlayMusic();
        }
    }

    public void stopMixAudio(String videoUUid){
        ShortFrameItem shortFrameItem = null;
        if( videos != null && videos.containsKey(videoUUid) ){
            shortFrameItem = videos.get(videoUUid);
        }
        if(shortFrameItem != null){
            shortFrameItem.stopPlayMusic();
        }
    }

    /**
     * A fresh UpLoadMgr is built for each call from the callback id and webview, and nothing here
     * keeps a reference to it.
     */
    public void uploader(JSONObject dataJSON,final String uuid, final IWebview webview){
            UpLoadMgr mgr = new UpLoadMgr(uuid,webview);
            mgr.upLoad(dataJSON);
    }

    public void cancelUpLoad(){
    }

}
