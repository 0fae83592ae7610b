/*
 * Serializable configuration for a video header effect: image paths, an effect type, per-segment
 * time ranges, image center points, animation types, input images, and template and author
 * strings. Time ranges and center points are stored as the nested TimeRange and Point3f types. The
 * getConvert and setConvert accessors translate whole lists to and from the recorder's TDTimeRange
 * and TDPoint3f through four private copy helpers. Each conversion builds a new list of new
 * objects, so edits to a converted list never reach the stored one, and a null source becomes an
 * empty list.
 */
package com.bokecc.dance.models;

import com.ixdatia.recorder.entry.TDPoint3f;
import com.ixdatia.recorder.entry.TDTimeRange;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoHeaderConfigModel implements Serializable {

    private String maskPath;   //模板的透明度纹理
    private String frontPath;  //断点图片
    private String backImagePath;  //背景图片
    private int effectType;    //特效类型
    /**
     * Stored in the local TimeRange form; the recorder form is produced on demand by
     * getConvertTimeRangeList.
     */
    private ArrayList<TimeRange> timeRangeList;  //时间分片
    private ArrayList<Point3f> imageCenterList;  //图片中心点
    private ArrayList<Integer> animationTypeList;  //动画类型
    private ArrayList<String> inputImageList;    //输入图片的list

    /**
     * These four strings take no part in the conversion helpers and move only through their plain
     * accessors.
     */
    private String templateUrl;
    private String authorName;
    private String team;
    private String animationType;




    public String getMaskPath() {
        return maskPath;
    }

    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    public String getFrontPath() {
        return frontPath;
    }

    public void setFrontPath(String frontPath) {
        this.frontPath = frontPath;
    }

    public String getBackImagePath() {
        return backImagePath;
    }

    public void setBackImagePath(String backImagePath) {
        this.backImagePath = backImagePath;
    }

    public int getEffectType() {
        return effectType;
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public ArrayList<String> getInputImageList() {
        return inputImageList;
    }

    public void setInputImageList(ArrayList<String> inputImageList) {
        this.inputImageList = inputImageList;
    }

    public ArrayList<TimeRange> getTimeRangeList() {
        return timeRangeList;
    }

    public void setTimeRangeList(ArrayList<TimeRange> timeRangeList) {
        this.timeRangeList = timeRangeList;
    }

    /**
     * Returns a fresh TDTimeRange list copied field by field from the stored ranges. It is never
     * null, it is empty when none are stored, and changes to it are not written back.
     */
    public ArrayList<TDTimeRange> getConvertTimeRangeList() {
        return reconvertTimeRanges(timeRangeList);
    }

    /**
     * Replaces the stored ranges with copies of the given entries. Passing null stores an empty
     * list, not null, so getTimeRangeList then returns an empty list.
     */
    public void setConvertTimeRangeList(ArrayList<TDTimeRange> timeRangeList) {
        this.timeRangeList = convertTimeRanges(timeRangeList);
    }

    public ArrayList<Point3f> getImageCenterList() {
        return imageCenterList;
    }

    public void setImageCenterList(ArrayList<Point3f> imageCenterList) {
        this.imageCenterList = imageCenterList;
    }

    /**
     * Builds new TDPoint3f objects from the stored points on every call, copying x, y and z only,
     * and returns an empty list when nothing is stored.
     */
    public ArrayList<TDPoint3f> getConvertImageCenterList() {
        return reconvertCenterPoints(imageCenterList);
    }

    /**
     * Stores converted copies; a null argument leaves an empty list rather than null.
     */
    public void setConvertImageCenterList(ArrayList<TDPoint3f> imageCenterList) {
        this.imageCenterList = convertCenterPoints(imageCenterList);
    }

    public ArrayList<Integer> getAnimationTypeList() {
        return animationTypeList;
    }

    public void setAnimationTypeList(ArrayList<Integer> animationTypeList) {
        this.animationTypeList = animationTypeList;
    }

    /**
     * Copies x, y and z of each point into a new Point3f in the same order. The copy leaves
     * mNearPointIndices null on every result.
     */
    private ArrayList<Point3f> convertCenterPoints(ArrayList<TDPoint3f> points) {
        ArrayList<VideoHeaderConfigModel.Point3f> videoHeaderPoints = new ArrayList<>();
        if (points != null) {
            for (TDPoint3f tdPoint3f : points) {
                VideoHeaderConfigModel.Point3f point3f = new VideoHeaderConfigModel.Point3f();
                point3f.x = tdPoint3f.x;
                point3f.y = tdPoint3f.y;
                point3f.z = tdPoint3f.z;
                videoHeaderPoints.add(point3f);
            }
        }
        return videoHeaderPoints;
    }

    /**
     * Inverse of convertCenterPoints. Any mNearPointIndices on a source point is dropped, so a
     * round trip through the TD types loses those indices.
     */
    private ArrayList<TDPoint3f> reconvertCenterPoints(ArrayList<Point3f> points) {
        ArrayList<TDPoint3f> videoHeaderPoints = new ArrayList<>();
        if (points != null) {
            for (VideoHeaderConfigModel.Point3f point : points) {
                TDPoint3f point3f = new TDPoint3f();
                point3f.x = point.x;
                point3f.y = point.y;
                point3f.z = point.z;
                videoHeaderPoints.add(point3f);
            }
        }
        return videoHeaderPoints;
    }

    /**
     * Copies both frame indices and both times of each range, keeping list order so that segment i
     * stays at index i.
     */
    private ArrayList<TimeRange> convertTimeRanges(ArrayList<TDTimeRange> timeRanges) {
        ArrayList<VideoHeaderConfigModel.TimeRange> videoRanges = new ArrayList<>();
        if (timeRanges != null) {
            for (TDTimeRange range : timeRanges) {
                VideoHeaderConfigModel.TimeRange videoRange = new VideoHeaderConfigModel.TimeRange();
                videoRange.endFrame = range.endFrame;
                videoRange.startFrame = range.startFrame;
                videoRange.endTime = range.endTime;
                videoRange.startTime = range.startTime;
                videoRanges.add(videoRange);
            }
        }
        return videoRanges;
    }

    private ArrayList<TDTimeRange> reconvertTimeRanges(ArrayList<TimeRange> timeRanges) {
        ArrayList<TDTimeRange> videoRanges = new ArrayList<>();
        if (timeRanges != null) {
            for (VideoHeaderConfigModel.TimeRange range : timeRanges) {
                // The endFrame, startFrame, endTime and startTime assigned next replace whatever
                // those fields held after construction.
                TDTimeRange videoRange = new TDTimeRange(0.0f, 0.0f);
                videoRange.endFrame = range.endFrame;
                videoRange.startFrame = range.startFrame;
                videoRange.endTime = range.endTime;
                videoRange.startTime = range.startTime;
                videoRanges.add(videoRange);
            }
        }
        return videoRanges;
    }

    /**
     * Local counterpart of TDPoint3f that can also carry a list of indices, which the conversion
     * helpers never fill.
     */
    public static class Point3f implements Serializable {

        public float x;
        public float y;
        public float z;


        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public float getZ() {
            return z;
        }

        public void setZ(float z) {
            this.z = z;
        }

        public ArrayList<Integer> getmNearPointIndices() {
            return mNearPointIndices;
        }

        public void setmNearPointIndices(ArrayList<Integer> mNearPointIndices) {
            this.mNearPointIndices = mNearPointIndices;
        }

        public ArrayList<Integer> mNearPointIndices; //交点索引


    }

    /**
     * Local counterpart of TDTimeRange. Values are stored as given, with no ordering check between
     * start and end.
     */
    public static class TimeRange implements Serializable{
        public int endFrame;
        public int startFrame;
        public float startTime;
        public float endTime;

        public int getStartFrame() {
            return startFrame;
        }

        public void setStartFrame(int startFrame) {
            this.startFrame = startFrame;
        }

        public int getEndFrame() {
            return endFrame;
        }

        public void setEndFrame(int endFrame) {
            this.endFrame = endFrame;
        }

        public float getStartTime() {
            return startTime;
        }

        public void setStartTime(float startTime) {
            this.startTime = startTime;
        }

        public float getEndTime() {
            return endTime;
        }

        public void setEndTime(float endTime) {
            this.endTime = endTime;
        }
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public void setTemplateUrl(String templateUrl) {
        this.templateUrl = templateUrl;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public String getAnimationType() {
        return animationType;
    }

    public void setAnimationType(String animationType) {
        this.animationType = animationType;
    }

}
