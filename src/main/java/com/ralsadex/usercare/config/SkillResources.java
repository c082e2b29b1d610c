/*
 * Loads the usercare skill menus from Android array resources into public static int arrays.
 * loadResources picks each array variant by Android version, device series and region, then
 * filters it. The one-touch center item and group are removed when the build is restricted or the
 * com.ralsadex.smartsuite package is missing. The browser entries are removed, and the
 * home_screen_g3 entry is taken out of the group headed by home_screen_g1. The general and
 * trouble-shooting arrays are filled only while their fields are null, so once per process,
 * whereas the six diagnose arrays are reloaded on every call.
 */
package com.ralsadex.usercare.config;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;

import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.util.DeviceUtils;
import com.ralsadex.usercare.util.PhoneUtils;

import java.util.ArrayList;
import java.util.List;

public class SkillResources {

    /**
     * Each field holds resource ids read with getResourceId and stays null until loadResources
     * runs.
     */
    public static int[] generalSkillIds = null;
    /**
     * One int[] per menu group; each group is recognised by its first string id.
     */
    public static int[][] generalSkillGroups = null;
    public static int[] troubleShootingGroup = null;
    public static int[] diagnoseAutoIds = null;
    public static int[] diagnoseAutoDescs = null;
    public static int[] diagnoseAutoIcons = null;
    public static int[] diagnoseManualIds = null;
    public static int[] diagnoseManualDescs = null;
    public static int[] diagnoseManualIcons = null;

    public static void loadResources(Context context) {
        TypedArray typedArray;
        // Checked on every call, though it only matters while the general arrays are still null.
        boolean isSmartsuiteExist = DeviceUtils.isPackageInstalled(context, "com.ralsadex.smartsuite");
        // Filled once, so later calls keep this result even if the device state that chose the
        // variant changes.
        if (generalSkillIds == null) {

            if (isAndroid5OrLater()) {
                if (DeviceUtils.isIdol4Series()) {
                    typedArray = context.getResources().obtainTypedArray(
                            R.array.General_Skills_Item_Ids_idol4_idol4s_android5);
                } else {
                    typedArray = context.getResources().obtainTypedArray(
                            R.array.General_Skills_Item_Ids_android5);
                }

            } else {
                typedArray = context
                        .getResources()
                        .obtainTypedArray(R.array.General_Skills_Item_Ids);
            }

            int generalItem = typedArray.length();

            // Skip the one-touch center item
            if (DeviceUtils.isRestrictedBuild() || !isSmartsuiteExist) {
                // One slot is reserved for the one-touch center entry. j walks the resource while
                // i steps back over the skipped slot. Example: for [a, onetouch, b], j=0 copies a
                // into slot 0, j=1 sets i back to 0, and j=2 copies b into slot 1.
                generalSkillIds = new int[generalItem - 1];
                for (int i = 0, j = 0; i < generalItem - 1; i++, j++) {
                    if (typedArray.getResourceId(j, 0) == R.string.item_one_touch_center) {
                        i = i - 1;
                    } else {
                        generalSkillIds[i] = typedArray.getResourceId(j, 0);
                    }
                }
            } else {
                generalSkillIds = new int[generalItem];
                for (int i = 0; i < generalItem; i++) {
                    generalSkillIds[i] = typedArray.getResourceId(i, 0);
                }
            }

            // A recycled TypedArray must not be read again, so all reads of it finish above.
            typedArray.recycle();

            // Drop the browser item
            int tempLengh = generalSkillIds.length - 1;
            // Same skip-and-step-back pattern, now removing R.string.item_browser from the already
            // filtered ids.
            int[] tempArray = new int[tempLengh];
            for (int i = 0, j = 0; i < tempLengh; i++, j++) {
                if (generalSkillIds[j] == R.string.item_browser) {
                    i = i - 1;
                } else {
                    tempArray[i] = generalSkillIds[j];
                }
            }
            generalSkillIds = tempArray;
        }

        if (generalSkillGroups == null) {

            // Same version and device choice as for the item ids above.
            if (isAndroid5OrLater()) {
                if (DeviceUtils.isIdol4Series()) {
                    typedArray = context.getResources().obtainTypedArray(
                            R.array.General_Skills_Item_Groups_idol4_idol4s_android5);
                } else {
                    typedArray = context.getResources().obtainTypedArray(
                            R.array.General_Skills_Item_Groups_android5);
                }

            } else {
                typedArray = context
                        .getResources()
                        .obtainTypedArray(R.array.General_Skills_Item_Groups);

            }
            int groupItemLength = typedArray.length();
            // Skip the one-touch groups
            if (DeviceUtils.isRestrictedBuild() || !isSmartsuiteExist) {
                // Each entry of the outer array is itself an array resource id that is expanded
                // into its own int[]. One slot is reserved for the one-touch group, which is
                // matched by either its plain or android5 variant.
                generalSkillGroups = new int[groupItemLength - 1][];

                for (int i = 0, j = 0; i < groupItemLength - 1; i++, j++) {
                    int resourceId = typedArray.getResourceId(j, 0);
                    // The nested array is obtained and then recycled at the end of the iteration,
                    // even for the skipped one-touch group.
                    TypedArray ints = context.getResources().obtainTypedArray(resourceId);
                    int[] tempInts = null;
                    int clildLength = ints.length();
                    if (resourceId == R.array.one_touch_groups_android5
                            || resourceId == R.array.one_touch_groups) {
                        i = i - 1;
                    } else if (resourceId == R.array.camera_gallery_groups && DeviceUtils.isRestrictedBuild()) {
                        // On restricted builds the camera/gallery group also loses
                        // camera_gallery_g2, using the same step-back with k and h.
                        tempInts = new int[clildLength - 1];
                        for (int k = 0, h = 0; k < clildLength - 1; k++, h++) {
                            if (ints.getResourceId(h, 0) == R.string.camera_gallery_g2) {
                                k = k - 1;
                            } else {
                                tempInts[k] = ints.getResourceId(h, 0);
                            }
                        }
                        generalSkillGroups[i] = tempInts;
                    } else {
                        tempInts = new int[clildLength];
                        for (int k = 0; k < clildLength; k++) {
                            tempInts[k] = ints.getResourceId(k, 0);
                        }
                        generalSkillGroups[i] = tempInts;
                    }
                    ints.recycle();
                }
            } else {
                generalSkillGroups = new int[groupItemLength][];
                for (int i = 0; i < groupItemLength; i++) {
                    int resId = typedArray.getResourceId(i, 0);
                    TypedArray ints =
                            context.getResources().obtainTypedArray(resId);
                    int[] tempInts = new int[ints.length()];
                    for (int j = 0; j < ints.length(); j++) {
                        tempInts[j] = ints.getResourceId(j, 0);
                    }
                    generalSkillGroups[i] = tempInts;
                    ints.recycle();
                }
            }
            // Drop the browser group and the third home screen item
            int parentLength = generalSkillGroups.length - 1;
            // One group slot is dropped for the browser_g1 group. Example: [home(g1,g2,g3),
            // browser, x] becomes [home(g1,g2), x], because k falls back to 0 at the browser group
            // and x then lands in slot 1.
            int[][] parentArray = new int[parentLength][];

            for (int i = 0, k = 0; i < generalSkillGroups.length; i++, k++) {
                if (generalSkillGroups[i][0] == R.string.home_screen_g1) {
                    int tempTwoLength = generalSkillGroups[i].length - 1;
                    int[] twoTempArray = new int[tempTwoLength];
                    // l lags j after home_screen_g3 is skipped, so the rebuilt group is one entry
                    // shorter.
                    for (int j = 0, l = 0; j < generalSkillGroups[i].length; j++, l++) {
                        if (generalSkillGroups[i][j] == R.string.home_screen_g3) {
                            l = l - 1;
                        } else {
                            twoTempArray[l] = generalSkillGroups[i][j];
                        }

                    }
                    parentArray[k] = twoTempArray;
                } else if (generalSkillGroups[i][0] == R.string.browser_g1) {
                    k = k - 1;
                } else {
                    parentArray[k] = generalSkillGroups[i];
                }
            }
            generalSkillGroups = parentArray;


            typedArray.recycle();
        }
        if (troubleShootingGroup == null) {
            // The default trouble-shooting list is used unless isNaRegion or isLaRegion holds, in
            // which case the combined variant is loaded.
            if (!DeviceUtils.isNaRegion() && !DeviceUtils.isLaRegion()) {
                typedArray = context.getResources().obtainTypedArray(
                        R.array.Trouble_Shooting_Item_Groups);
            } else {

                typedArray = context.getResources().obtainTypedArray(
                        R.array.Trouble_Shooting_Item_Groups_For_NA_AND_LA);
            }
            // getResourceId returns 0 for an entry that is not a resource reference, and that 0 is
            // stored as is.
            List<Integer> skills = new ArrayList<>();
            for (int i = 0; i < typedArray.length(); i++) {
                final int id = typedArray.getResourceId(i, 0);
                skills.add(id);
            }
            troubleShootingGroup = new int[skills.size()];
            for (int i = 0; i < skills.size(); i++) {
                troubleShootingGroup[i] = skills.get(i);
            }
            // Slot 0 of the general groups is replaced by the trouble-shooting list, discarding
            // that group's own resource content. This only happens on the call that first loads
            // troubleShootingGroup, and a zero-length array is left alone.
            if (generalSkillGroups != null && generalSkillGroups.length != 0) {
                generalSkillGroups[0] = troubleShootingGroup;
            }

            typedArray.recycle();
        }


        // diagnose_auto
        typedArray = context.getResources().obtainTypedArray(R.array.diagnose_auto_arrays);
        // Unlike the sections above, the diagnose arrays have no null guard and are reallocated
        // from resources on every call.
        int arraysDiagnoseAutoIdsLen = typedArray.length();
        diagnoseAutoIds = new int[arraysDiagnoseAutoIdsLen];
        for (int i = 0; i < arraysDiagnoseAutoIdsLen; i++) {
            diagnoseAutoIds[i] = typedArray.getResourceId(i, 0);

        }
        typedArray.recycle();

        typedArray = context.getResources().obtainTypedArray(R.array.diagnose_auto_desc);
        int arraysDiagnoseAutoDescLen = typedArray.length();
        diagnoseAutoDescs = new int[arraysDiagnoseAutoDescLen];
        // Precondition: diagnose_auto_desc needs at least as many entries as diagnose_auto_arrays,
        // because this loop runs over the ids count rather than its own length.
        for (int i = 0; i < arraysDiagnoseAutoIdsLen; i++) {
            diagnoseAutoDescs[i] = typedArray.getResourceId(i, 0);

        }
        typedArray.recycle();

        typedArray = context.getResources().obtainTypedArray(R.array.diagnose_auto_Icons);
        int arraysDiagnoseAutoIconLen = typedArray.length();
        diagnoseAutoIcons = new int[arraysDiagnoseAutoIconLen];
        for (int i = 0; i < arraysDiagnoseAutoIconLen; i++) {
            diagnoseAutoIcons[i] = typedArray.getResourceId(i, 0);

        }
        typedArray.recycle();

        // diagnose_manual
        typedArray = context.getResources().obtainTypedArray(R.array.diagnose_manual_arrays);
        int arraysDiagnoseManualIdsLen = typedArray.length();

        diagnoseManualIds = new int[arraysDiagnoseManualIdsLen];
        for (int i = 0; i < arraysDiagnoseManualIdsLen; i++) {
            diagnoseManualIds[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();

        typedArray = context.getResources().obtainTypedArray(R.array.diagnose_manual_desc);
        int arraysDiagnoseManualDescLen = typedArray.length();
        diagnoseManualDescs = new int[arraysDiagnoseManualDescLen];
        // Same precondition for diagnose_manual_desc against the manual ids count.
        for (int i = 0; i < arraysDiagnoseManualIdsLen; i++) {
            diagnoseManualDescs[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();

        typedArray = context.getResources().obtainTypedArray(R.array.diagnose_manual_Icons);
        int arraysDiagnoseManualIconsLen = typedArray.length();
        diagnoseManualIcons = new int[arraysDiagnoseManualIconsLen];
        for (int i = 0; i < arraysDiagnoseManualIconsLen; i++) {
            diagnoseManualIcons[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();
    }

    /**
     * The value comes from PhoneUtils.getCustomString, looked up by key.
     */
    public static String getProperty(Context context, String key) {
        return PhoneUtils.getCustomString(context,
                key);
    }

    public static boolean isProject(Context context, String project) {
        String property = getProperty(context, "def_project_name");

        // Double quotes are stripped before an exact, case-sensitive match, so a stored "\"X\""
        // matches project X. A null value from getCustomString would throw NullPointerException
        // here.
        return property.replace("\"", "").equals(project);
    }

    public static boolean isAndroid5OrLater() {
        // LOLLIPOP is API level 21.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }


    public static boolean isMarshmallowOrLater() {
        // M is API level 23.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
