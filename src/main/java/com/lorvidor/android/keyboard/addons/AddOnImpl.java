/*
 * Holds one add-on's fixed data, read once in the constructor and served through the AddOn
 * getters; every field is final, so an instance never changes. The two contexts differ when the
 * add-on comes from another installed package: the app context names this app, and the package
 * context reaches the add-on's own resources. The resource mapping uses both to turn this app's
 * styleable attribute ids into the ids the add-on package assigned.
 */
package com.lorvidor.android.keyboard.addons;

import android.content.Context;
import android.content.res.Resources;

/**
 * Base of every add-on: the ids and texts read from its XML node, plus the context of the package
 * that holds its resources. That package is this app for the built-in add-ons.
 */
public class AddOnImpl implements AddOn {
    private final Context mAskAppContext;
    private final Context mPackageContext;
    private final String mId;
    private final CharSequence mName;
    private final CharSequence mDescription;
    private final String mPackageName;
    private final int mSortIndex;
    /**
     * One mapping per add-on; as an inner class it reads mAskAppContext, mPackageContext and
     * mPackageName of this instance.
     */
    private final AddOnResourceMapping mResourceMapping = new AddOnResourceMappingImpl();

    /**
     * sortable is accepted for the add-on XML's sake; nothing here orders by it.
     */
    public AddOnImpl(Context androidContext, Context packageContext, CharSequence id, CharSequence name,
                     CharSequence description, boolean sortable, int index) {
        mAskAppContext = androidContext;
        mPackageContext = packageContext;
        // Kept as a String so ids read from different XML loads compare equal with equals().
        mId = id.toString();
        mName = name;
        mDescription = description;
        // Taken from the package context, so for a built-in add-on it equals the app's own package
        // name, which is what the mapping checks to skip all work.
        mPackageName = packageContext.getPackageName();
        mSortIndex = index;
    }

    @Override
    public CharSequence getId() {
        return mId;
    }

    @Override
    public CharSequence getName() {
        return mName;
    }

    public CharSequence getDescription() {
        return mDescription;
    }

    @Override
    public String getPackageName() {
        return mPackageName;
    }

    public Context getPackageContext() {
        return mPackageContext;
    }

    @Override
    public int getSortIndex() {
        return mSortIndex;
    }

    /**
     * Usable from a subclass constructor, since it only needs the two contexts set above.
     */
    public AddOnResourceMapping getResourceMapping() {
        return mResourceMapping;
    }

    /**
     * Translates this app's attribute ids into the ids the add-on package gave the attributes of
     * the same names. Order and length stay, so local styleable indices still apply. An attribute
     * the package does not define maps to 0, and framework attributes keep their ids.
     */
    private class AddOnResourceMappingImpl implements AddOnResourceMapping {
        @Override
        public int[] getRemoteStyleableArrayFromLocal(final int[] sourceLocalStyleableArray) {
            // Same package means the attribute ids already match, so the caller gets back its own
            // array, not a copy.
            if (mAskAppContext.getPackageName().equals(mPackageName)) {
                return sourceLocalStyleableArray;
            }
            final Resources localResources = mAskAppContext.getResources();
            final Resources remoteResources = mPackageContext.getResources();
            final int[] remoteStyleableArray = new int[sourceLocalStyleableArray.length];
            for (int i = 0; i < sourceLocalStyleableArray.length; i++) {
                final int localAttrId = sourceLocalStyleableArray[i];
                // The top byte of a resource id is its package id, and 0x7f is the one an app's
                // own resources get; only those need a lookup by name.
                if ((localAttrId >>> 24) == 0x7f) {
                    // Throws Resources.NotFoundException when the id is not a resource of this
                    // app; nothing here catches it.
                    final String attrName = localResources.getResourceEntryName(localAttrId);
                    remoteStyleableArray[i] = remoteResources.getIdentifier(attrName, "attr", mPackageName);
                } else {
                    remoteStyleableArray[i] = localAttrId;
                }
            }
            return remoteStyleableArray;
        }
    }
}
