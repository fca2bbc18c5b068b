/*
 * Holds pairs of Android resource ids and builds the catalogs the editor picks from. Each
 * StickerModel keeps an icon id and a second id read through getCheckIcon. The static getters on
 * the outer class only forward to the single Companion instance. Its methods either build a fresh
 * fixed list on every call, or fill one of four static lists once by looking up numbered resource
 * names and then keep returning that same list. The numbered lookups need App.getContext() to be
 * usable.
 */
package com.bramerel.edit.lthree.entity;

import android.content.res.Resources;

import com.jysap.etqni.gerdzgy.R;
import com.bramerel.edit.lthree.App;

import java.util.ArrayList;

public final class StickerModel {
    /**
     * Second resource id: a mipmap in the mask and type lists, but a raw resource in the four
     * numbered sticker lists.
     */
    private final int checkIcon;
    private final int icon;

    /**
     * Static caches, each filled on first use by the matching Companion getter; callers receive
     * these very lists, so any change a caller makes is seen by every later caller.
     */
    private static final ArrayList<StickerModel> stickerModel1 = new ArrayList<>();

    private static final ArrayList<StickerModel> stickerModel2 = new ArrayList<>();

    private static final ArrayList<StickerModel> stickerModel3 = new ArrayList<>();

    private static final ArrayList<StickerModel> stickerModel4 = new ArrayList<>();

    public static final Companion Companion = new Companion();


    public StickerModel(int icon, int checkIcon) {
        this.icon = icon;
        this.checkIcon = checkIcon;
    }

    public final int getCheckIcon() {
        return this.checkIcon;
    }

    public final int getIcon() {
        return this.icon;
    }

    public static final ArrayList<StickerModel> getMaskShapeModel() {
        return Companion.getMaskShapeModel();
    }

    public static final ArrayList<StickerModel> getStickerModel1() {
        return Companion.getStickerModel1();
    }

    public static final ArrayList<StickerModel> getStickerModel2() {
        return Companion.getStickerModel2();
    }

    public static final ArrayList<StickerModel> getStickerModel3() {
        return Companion.getStickerModel3();
    }

    public static final ArrayList<StickerModel> getStickerModel4() {
        return Companion.getStickerModel4();
    }

    public static final ArrayList<StickerModel> getStickerTypeModel() {
        return Companion.getStickerTypeModel();
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * A new list of six mask entries is made on every call, so changing it affects no other
         * caller.
         */
        public final ArrayList<StickerModel> getMaskShapeModel() {
            ArrayList<StickerModel> arrayList = new ArrayList<>();
            arrayList.add(new StickerModel(R.mipmap.ic_mask01, R.mipmap.ic_mask_big01));
            arrayList.add(new StickerModel(R.mipmap.ic_mask02, R.mipmap.ic_mask_big02));
            arrayList.add(new StickerModel(R.mipmap.ic_mask03, R.mipmap.ic_mask_big03));
            arrayList.add(new StickerModel(R.mipmap.ic_mask04, R.mipmap.ic_mask_big04));
            arrayList.add(new StickerModel(R.mipmap.ic_mask05, R.mipmap.ic_mask_big05));
            arrayList.add(new StickerModel(R.mipmap.ic_mask06, R.mipmap.ic_mask_big06));
            return arrayList;
        }


        /**
         * Fills the static list once. The do-while runs i from 1 to 39 and stops after adding the
         * entry for i = 39, because next is then 40, giving 39 entries. With i = 7 the icon is
         * looked up as the mipmap "tzhmxiao07" and the second id as the raw resource "tzhmda07".
         * getIdentifier returns 0 when no resource has that name, and such an entry is still
         * added.
         */
        public final ArrayList<StickerModel> getStickerModel1() {
            int i = 1;
            // Only an empty list triggers loading; once filled, later calls go straight to the
            // return.
            if (StickerModel.stickerModel1.isEmpty()) {
                do {
                    int next = i + 1;
                    Resources resources = App.getContext().getResources();
                    String iconName = String.format("tzhmxiao%02d", i);
                    //调用字符串的format()方法
                    //参数1: 字符串
                    //参数2: 可变参数(Object...)
                    int identifier = resources.getIdentifier(iconName, "mipmap", App.getContext().getPackageName());
                    String rawName = String.format("tzhmda%02d", i);
                    StickerModel stickerModel = new StickerModel(identifier, resources.getIdentifier(rawName, "raw", App.getContext().getPackageName()));
                    StickerModel.stickerModel1.add(stickerModel);
                    if (next > 39) {
                        break;
                    }
                    i = next;
                } while (true);
            }
            return StickerModel.stickerModel1;
        }

        /**
         * Same scheme as getStickerModel1 with other name prefixes; the bound 37 yields 37
         * entries, for i = 1 to 37.
         */
        public final ArrayList<StickerModel> getStickerModel2() {
            int i = 1;
            if (StickerModel.stickerModel2.isEmpty()) {
                do {
                    int next = i + 1;
                    Resources resources = App.getContext().getResources();
                    String iconName = String.format("tzwxxiao%02d", i);
                    int identifier = resources.getIdentifier(iconName, "mipmap", App.getContext().getPackageName());

                    String rawName = String.format("tzwxda%02d", i);
                    StickerModel stickerModel = new StickerModel(identifier, resources.getIdentifier(rawName, "raw", App.getContext().getPackageName()));
                    StickerModel.stickerModel2.add(stickerModel);
                    if (next > 37) {
                        break;
                    }
                    i = next;
                } while (true);
            }
            return StickerModel.stickerModel2;
        }

        /**
         * Same scheme again; the bound 23 yields 23 entries.
         */
        public final ArrayList<StickerModel> getStickerModel3() {
            int i = 1;
            if (StickerModel.stickerModel3.isEmpty()) {
                do {
                    int next = i + 1;
                    Resources resources = App.getContext().getResources();
                    String iconName = String.format("tzssxiao%02d", i);
                    int identifier = resources.getIdentifier(iconName, "mipmap", App.getContext().getPackageName());

                    String rawName = String.format("tzssda%02d", i);
                    StickerModel stickerModel = new StickerModel(identifier, resources.getIdentifier(rawName, "raw", App.getContext().getPackageName()));
                    StickerModel.stickerModel3.add(stickerModel);
                    if (next > 23) {
                        break;
                    }
                    i = next;
                } while (true);
            }
            return StickerModel.stickerModel3;
        }

        /**
         * Same scheme again; the bound 28 yields 28 entries.
         */
        public final ArrayList<StickerModel> getStickerModel4() {
            int i = 1;
            if (StickerModel.stickerModel4.isEmpty()) {
                do {
                    int next = i + 1;
                    Resources resources = App.getContext().getResources();
                    String iconName = String.format("tzzxxiao%02d", i);
                    int identifier = resources.getIdentifier(iconName, "mipmap", App.getContext().getPackageName());

                    String rawName = String.format("tzzxda%02d", i);
                    StickerModel stickerModel = new StickerModel(identifier, resources.getIdentifier(rawName, "raw", App.getContext().getPackageName()));
                    StickerModel.stickerModel4.add(stickerModel);
                    if (next > 28) {
                        break;
                    }
                    i = next;
                } while (true);
            }
            return StickerModel.stickerModel4;
        }

        /**
         * Four fixed entries pairing each type icon with its "_1" counterpart, rebuilt on each
         * call.
         */
        public final ArrayList<StickerModel> getStickerTypeModel() {
            ArrayList<StickerModel> arrayList = new ArrayList<>();
            arrayList.add(new StickerModel(R.mipmap.ic_sticker_type1, R.mipmap.ic_sticker_type1_1));
            arrayList.add(new StickerModel(R.mipmap.ic_sticker_type2, R.mipmap.ic_sticker_type2_1));
            arrayList.add(new StickerModel(R.mipmap.ic_sticker_type3, R.mipmap.ic_sticker_type3_1));
            arrayList.add(new StickerModel(R.mipmap.ic_sticker_type4, R.mipmap.ic_sticker_type4_1));
            return arrayList;
        }
    }
}
