/*
 * Holds a cutout result: a type code, a list of cutout rectangles and four safe-inset values
 * ordered left, top, right, bottom. Strategies build it, and so do fromJson (from manually
 * supplied JSON) and getNoCutoutInfo. toJson turns it back into JSON and toString into a readable
 * dump. Fields are set in the constructor, though toJson can replace a null inset array with
 * zeros.
 */
package com.torbenix.fenvevio.cutout;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CutoutInfo {

    /**
     * UNKNOWN is the default when the JSON has no type; CutoutGetter treats it as a reason to fall
     * back and rejects manual entries carrying it.
     */
    public static final int CUTOUT_TYPE_UNKNOWN = 0;
    public static final int CUTOUT_TYPE_EXIST = 1;
    public static final int CUTOUT_TYPE_NOT_EXIST = 2;

    private int cutoutType;
    private List<Region> cutoutRegions;
    /**
     * Expected to hold four entries when not null, since toString and toJson index 0 to 3
     * directly.
     */
    private int[] safeInsetArea;

    public CutoutInfo(int cutoutType, List<Region> cutoutRegions, int[] safeInsetArea) {
        this.cutoutType = cutoutType;
        this.cutoutRegions = cutoutRegions;
        this.safeInsetArea = safeInsetArea;
    }

    public int getCutoutType() {
        return cutoutType;
    }

    public List<Region> getCutoutRegions() {
        return cutoutRegions;
    }

    public int[] getSafeInsetArea() {
        return safeInsetArea;
    }

    /**
     * The activity argument is not read; the result has null regions and four zero insets.
     */
    public static CutoutInfo getNoCutoutInfo(Activity activity) {
        int[] safeInsets = new int[4];
        return new CutoutInfo(CUTOUT_TYPE_NOT_EXIST, null, safeInsets);
    }

    @Override
    public String toString(){
        StringBuilder result = new StringBuilder();
        result.append("region: \n");
        int size = 0;
        // Null regions print as size 0.
        if(cutoutRegions != null){
            size = cutoutRegions.size();
        }
        result.append("size:" + size);
        result.append("\n");
        if(size > 0){
            int index = 0;
            for(Region region : cutoutRegions) {
                result.append("index:" + index++ + ", x:");
                result.append(region.x);
                result.append(", y:");
                result.append(region.y);
                result.append(", width:");
                result.append(region.width);
                result.append(", height:");
                result.append(region.height);
                result.append("\n");
            }
        }

        result.append("safe area: ");
        if(safeInsetArea != null){
            result.append("left:");
            result.append(safeInsetArea[0]);
            result.append(", top:");
            result.append(safeInsetArea[1]);
            result.append(", right:");
            result.append(safeInsetArea[2]);
            result.append(", bottom:");
            result.append(safeInsetArea[3]);
        }else{
            result.append("null");
        }

        return result.toString();
    }

    /**
     * 从JSON生成对象
     * @param json 刘海信息的JSON
     * @return 刘海信息，json为null时返回null
     */
    public static CutoutInfo fromJson(JSONObject json){
        // Reads type (default UNKNOWN), an optional regions array of {x, y, width, height} objects
        // and an optional safe_inset array of numbers.
        if (json == null){
            return null;
        }

        //刘海情况
        int cutoutType = json.optInt("type", CUTOUT_TYPE_UNKNOWN);

        //获取刘海区域
        JSONArray cutoutRegionArray = json.optJSONArray("regions");
        List<Region> cutoutRegionList = null;
        if (cutoutRegionArray != null){
            cutoutRegionList = new ArrayList<Region>(cutoutRegionArray.length());
            for (int index = 0; index < cutoutRegionArray.length(); index++){
                JSONObject singleRegion = cutoutRegionArray.optJSONObject(index);
                Region region = new Region();
                // Non-object entries are skipped, so the list may be shorter than the array;
                // missing fields inside an object read as 0.
                if (singleRegion != null){
                    region.x = singleRegion.optInt("x");
                    region.y = singleRegion.optInt("y");
                    region.width = singleRegion.optInt("width");
                    region.height = singleRegion.optInt("height");
                    cutoutRegionList.add(region);
                }
            }
        }

        //不刘海区域
        JSONArray safeInsetArray = json.optJSONArray("safe_inset");
        // Always four slots. A missing safe_inset array leaves all zeros, and missing or
        // non-numeric entries become 0, so [0, 80] gives {0, 80, 0, 0}.
        int[] safeInsets = new int[4];
        if (safeInsetArray != null){
            for (int i = 0; i < safeInsetArray.length(); i++){
                safeInsets[i] = safeInsetArray.optInt(i, 0);
            }
        }

        return new CutoutInfo(cutoutType, cutoutRegionList, safeInsets);
    }

    /**
     * 将对象转换为JSON
     * @param cutoutInfo 刘海信息
     * @return 对应的JSON，cutoutInfo为null时返回空对象
     */
    public static JSONObject toJson(CutoutInfo cutoutInfo){
        // The output puts regions under cutout_rects, writes safe_inset as an object with named
        // sides and carries no type, so it is not the shape fromJson reads.
        JSONObject result = null;
        if (cutoutInfo == null){
            return new JSONObject();
        }
        result = new JSONObject();

        // Regions are written only when present and non-empty; otherwise cutout_rects is absent.
        if(cutoutInfo.cutoutRegions != null && cutoutInfo.cutoutRegions.size() > 0){
            JSONArray cutout_rects = new JSONArray();
            for(Region region : cutoutInfo.cutoutRegions){
                JSONObject singleRect = new JSONObject();
                putQuietly(singleRect, "x", region.x);
                putQuietly(singleRect, "y", region.y);
                putQuietly(singleRect, "width", region.width);
                putQuietly(singleRect, "height", region.height);
                cutout_rects.put(singleRect);
            }
            putQuietly(result, "cutout_rects", cutout_rects);
        }

        JSONObject safe_inset = new JSONObject();
        // Replaces a null array on the passed object itself, so the caller's instance gains zero
        // insets.
        if(cutoutInfo.safeInsetArea == null){
            cutoutInfo.safeInsetArea = new int[4];
        }
        putQuietly(safe_inset, "left", cutoutInfo.safeInsetArea[0]);
        putQuietly(safe_inset, "top", cutoutInfo.safeInsetArea[1]);
        putQuietly(safe_inset, "right", cutoutInfo.safeInsetArea[2]);
        putQuietly(safe_inset, "bottom", cutoutInfo.safeInsetArea[3]);
        putQuietly(result, "safe_inset", safe_inset);

        return result;
    }

    /**
     * JSON errors are printed and otherwise ignored, so a failed put leaves that key out.
     */
    private static void putQuietly(JSONObject targetObject, String name, Object value) {
        try {
            targetObject.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A rectangle in pixels whose x and y are its top-left corner.
     */
    public static class Region {
        public int x;
        public int y;
        public int width;
        public int height;
    }
}
