/*
 * Keeps the loaded add-ons of one kind in mAddOns, guarded by this object's lock, and fills it on
 * the first getAllAddOns call or on an explicit reload. Loading reads the built-in XML and, when
 * enabled, each installed pack's XML, both through parseAddOnsFromXml, which walks the nodes and
 * hands their attributes to the subclass's createConcreteAddOn. The enabled-state queries all
 * start from getAllAddOns and filter with the subclass's isAddOnEnabled; SingleAddOnsFactory
 * implements that with one stored id in the default shared preferences. onExternalPackChanged is
 * the entry point for package install and removal events.
 */
package com.lorvidor.android.keyboard.addons;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Loads add-ons of one kind: those listed in this app's built-in XML, then those of installed
 * packages whose broadcast receiver answers the factory's intent action and points, through its
 * meta-data, at an XML of the same layout. The XML is a root node holding one node per add-on,
 * with the attributes id, name, description, index and, optionally, sortable (no namespace; name
 * and description may be string references). Loading is lazy: the first call that needs the list does it, never the
 * constructor, because subclasses override the loading hooks.
 */
public abstract class AddOnsFactory<E extends AddOn> {
    protected final Context mContext;
    protected final String mTag;
    private final String mReceiverIntentAction;
    private final String mReceiverMetaDataName;
    private final String mRootNodeTag;
    private final String mAddOnNodeTag;
    protected final String mPrefIdPrefix;
    private final int mBuiltInXmlResId;
    protected final int mDefaultAddOnStringResId;
    private final boolean mReadExternalPacksToo;
    /**
     * The default preferences of the context, shared by every factory; subclasses keep their keys
     * apart with mPrefIdPrefix.
     */
    protected final SharedPreferences mSharedPreferences;

    /**
     * Only read or replaced under this object's lock; callers get copies from getAllAddOns.
     */
    private final List<E> mAddOns = new ArrayList<>();
    /**
     * False until the first load and never set back, so later changes come only through reloads.
     */
    private boolean mLoaded = false;

    protected AddOnsFactory(Context context, String tag, String receiverIntentAction, String receiverMetaDataName,
                            String rootNodeTag, String addOnNodeTag, String prefIdPrefix, int builtInXmlResId,
                            int defaultAddOnStringResId, boolean readExternalPacksToo) {
        mContext = context;
        mTag = tag;
        mReceiverIntentAction = receiverIntentAction;
        mReceiverMetaDataName = receiverMetaDataName;
        mRootNodeTag = rootNodeTag;
        mAddOnNodeTag = addOnNodeTag;
        mPrefIdPrefix = prefIdPrefix;
        mBuiltInXmlResId = builtInXmlResId;
        mDefaultAddOnStringResId = defaultAddOnStringResId;
        mReadExternalPacksToo = readExternalPacksToo;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Reloads the add-ons of every factory that reads installed packages, when the package named
     * by the intent's data ("package:name") either gave one of its add-ons or now answers its
     * action. A factory not loaded yet is left to load lazily.
     */
    public static void onExternalPackChanged(Intent eventIntent, Context context, AddOnsFactory<?>... factories) {
        if (eventIntent == null || eventIntent.getData() == null) {
            return;
        }
        final String packageName = eventIntent.getData().getSchemeSpecificPart();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        for (AddOnsFactory<?> factory : factories) {
            // Built-in-only factories are skipped, since an installed package cannot change their
            // list. isLoaded is tested before isPackageOfInterest because the latter calls
            // getAllAddOns, which would load an unloaded factory.
            if (factory != null && factory.mReadExternalPacksToo && factory.isLoaded()
                    && factory.isPackageOfInterest(context, packageName)) {
                factory.loadAddOns();
            }
        }
    }

    /**
     * Synchronized so the flag written by loadAddOns under the same lock is seen from any thread.
     */
    private synchronized boolean isLoaded() {
        return mLoaded;
    }

    private boolean isPackageOfInterest(Context context, String packageName) {
        // Checked first because a removed package no longer answers the query below, so only its
        // loaded add-ons show it mattered.
        for (E addOn : getAllAddOns()) {
            if (packageName.equals(addOn.getPackageName())) {
                return true;
            }
        }
        Intent intent = new Intent(mReceiverIntentAction);
        intent.setPackage(packageName);
        // Flags 0: only whether some receiver of that package answers the action matters here, not
        // its meta-data.
        return !context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty();
    }

    /**
     * Replaces the loaded list: built-in add-ons first, then each installed pack's, each group in
     * its sort index order.
     */
    protected synchronized void loadAddOns() {
        // Cleared and refilled under the lock, so getAllAddOns never copies a half-built list; a
        // reload also drops the add-ons of packages that are gone.
        mAddOns.clear();
        mAddOns.addAll(getBuiltInAddOns());
        if (mReadExternalPacksToo) {
            mAddOns.addAll(getExternalAddOns());
        }
        // Set even when both sources gave nothing, so an empty result is not reloaded on every
        // getAllAddOns call.
        mLoaded = true;
    }

    private List<E> getBuiltInAddOns() {
        List<E> addOns = parseAddOnsFromXml(mContext, mContext.getResources().getXml(mBuiltInXmlResId));
        for (E addOn : addOns) {
            // Each built-in add-on reports its own name with this app's package, whereas an
            // installed pack reports one name taken from its receiver meta-data.
            setAddOnName(addOn.getName().toString(), addOn.getPackageName());
        }
        return addOns;
    }

    private List<E> getExternalAddOns() {
        final List<E> externalAddOns = new ArrayList<>();
        final PackageManager packageManager = mContext.getPackageManager();
        final List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(
                new Intent(mReceiverIntentAction), PackageManager.GET_META_DATA);
        for (ResolveInfo receiver : receivers) {
            // A ResolveInfo from a broadcast query carries its receiver in activityInfo; one
            // without it is skipped.
            final ActivityInfo receiverInfo = receiver.activityInfo;
            if (receiverInfo == null) {
                continue;
            }
            final Context packageContext;
            try {
                // The package context lets the parser resolve the pack's string references from
                // the pack's own resources; the package may be removed between the query and this
                // call, hence the catch.
                packageContext = mContext.createPackageContext(receiverInfo.packageName, Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(mTag, "Add-on package " + receiverInfo.packageName + " is gone", e);
                continue;
            }
            // Null when the receiver has no meta-data of this name, and such a package gives no
            // add-ons.
            final XmlResourceParser xml = receiverInfo.loadXmlMetaData(packageManager, mReceiverMetaDataName);
            if (xml == null) {
                Log.w(mTag, "Add-on package " + receiverInfo.packageName + " has no " + mReceiverMetaDataName + " meta-data");
                continue;
            }
            final String themeNameMetaName = getThemeNameMetaName();
            if (themeNameMetaName != null && receiverInfo.metaData != null) {
                // The name is reported before parsing, so a pack is named even if its XML fails
                // later; Bundle.getString gives null when the key is missing.
                setAddOnName(receiverInfo.metaData.getString(themeNameMetaName), receiverInfo.packageName);
            }
            // Each pack's list comes back already sorted, so the combined list is sorted within
            // each package, not overall.
            externalAddOns.addAll(parseAddOnsFromXml(packageContext, xml));
        }
        return externalAddOns;
    }

    private List<E> parseAddOnsFromXml(Context packageContext, XmlResourceParser xml) {
        final List<E> addOns = new ArrayList<>();
        try {
            // Tracks whether the walk is inside a root node; add-on nodes outside any root are
            // ignored.
            boolean inRoot = false;
            int event;
            while ((event = xml.next()) != XmlPullParser.END_DOCUMENT) {
                // getName is null for text and document events, so those events match neither tag
                // below.
                final String tag = xml.getName();
                if (event == XmlPullParser.START_TAG) {
                    if (mRootNodeTag.equals(tag)) {
                        inRoot = true;
                    } else if (inRoot && mAddOnNodeTag.equals(tag)) {
                        // The attribute set wraps the parser at its current START_TAG, so it must
                        // be used up before the next call to next().
                        final E addOn = createAddOnFromXmlAttributes(packageContext, Xml.asAttributeSet(xml));
                        // A null, from a node missing its id or name or from the subclass, drops
                        // just that node.
                        if (addOn != null) {
                            addOns.add(addOn);
                        }
                    }
                } else if (event == XmlPullParser.END_TAG && mRootNodeTag.equals(tag)) {
                    inRoot = false;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // A parse error stops the walk but keeps the add-ons read before it.
            Log.e(mTag, "Failed to read add-ons of " + packageContext.getPackageName(), e);
        } finally {
            // Closed on every path, errors included.
            xml.close();
        }
        // Collections.sort is stable, so equal indices keep their XML order: nodes a, b, c with
        // indices 2, 1, 1 come out as b, c, a.
        Collections.sort(addOns, (a, b) -> Integer.compare(a.getSortIndex(), b.getSortIndex()));
        return addOns;
    }

    private E createAddOnFromXmlAttributes(Context packageContext, AttributeSet attrs) {
        // The id is read as plain text, never as a resource reference.
        final String prefId = attrs.getAttributeValue(null, "id");
        final CharSequence name = getTextFromResourceOrText(packageContext, attrs, "name");
        // Both id and name must be non-empty; otherwise the node gives no add-on and loading goes
        // on with the next one.
        if (TextUtils.isEmpty(prefId) || TextUtils.isEmpty(name)) {
            Log.w(mTag, "Add-on node without id or name in " + packageContext.getPackageName());
            return null;
        }
        final CharSequence description = getTextFromResourceOrText(packageContext, attrs, "description");
        // A node without index gets 1 and one without sortable gets true.
        final int sortIndex = attrs.getAttributeIntValue(null, "index", 1);
        final boolean sortable = attrs.getAttributeBooleanValue(null, "sortable", true);
        // A missing description is passed on as empty text, so add-ons never get a null
        // description from here.
        return createConcreteAddOn(mContext, packageContext, prefId, name,
                description == null ? "" : description, sortable, sortIndex, attrs);
    }

    private static CharSequence getTextFromResourceOrText(Context packageContext, AttributeSet attrs, String attributeName) {
        // A value written as a resource reference yields its id; plain text yields the default 0
        // and falls through to the literal value below.
        final int resId = attrs.getAttributeResourceValue(null, attributeName, 0);
        if (resId != 0) {
            // Resolved against the pack's context, since the id is one of the pack's resources,
            // not this app's.
            return packageContext.getResources().getText(resId);
        }
        // Null when the attribute is absent, which the caller treats as missing.
        return attrs.getAttributeValue(null, attributeName);
    }

    /**
     * Builds the kind's add-on from one node; attrs is still positioned on that node, so extra
     * attributes can be read here. Returning null skips the node.
     */
    protected abstract E createConcreteAddOn(Context androidContext, Context packageContext, CharSequence prefId,
                                             CharSequence name, CharSequence description, boolean sortable,
                                             int sortOrder, AttributeSet attrs);

    /**
     * Told, while loading, the name of each add-on pack and its package: the name of each
     * built-in add-on, and for an installed pack the meta-data named by getThemeNameMetaName.
     */
    protected void setAddOnName(String addOnName, String packageName) {
    }

    /**
     * The meta-data that names an installed pack; null when the kind has none.
     */
    protected String getThemeNameMetaName() {
        return null;
    }

    /**
     * Packages of the loaded packs, for kinds that keep them.
     */
    public List<String> getEmojiThemePkgs() {
        return Collections.emptyList();
    }

    /**
     * The one package whose add-ons are in use, or null when add-ons of any package may be.
     */
    public String getEnabledAddOnPkg() {
        return null;
    }

    public abstract boolean isAddOnEnabled(CharSequence id);

    protected abstract boolean isAddOnEnabledByDefault(CharSequence id);

    public abstract void setAddOnEnabled(CharSequence id, boolean enabled);

    /**
     * Returns a copy, so callers may iterate while another thread reloads; the first call loads,
     * which may read XML and query installed packages.
     */
    public synchronized List<E> getAllAddOns() {
        if (!mLoaded) {
            loadAddOns();
        }
        return new ArrayList<>(mAddOns);
    }

    /**
     * The enabled add-ons, in load order, limited to getEnabledAddOnPkg's package when it names
     * one.
     */
    public List<E> getEnabledAddOns() {
        final String enabledPackage = getEnabledAddOnPkg();
        final List<E> enabledAddOns = new ArrayList<>();
        for (E addOn : getAllAddOns()) {
            // With no package limit every enabled add-on passes; with one, add-ons of other
            // packages are left out even when enabled.
            if ((enabledPackage == null || enabledPackage.equals(addOn.getPackageName()))
                    && isAddOnEnabled(addOn.getId())) {
                enabledAddOns.add(addOn);
            }
        }
        return enabledAddOns;
    }

    /**
     * The first enabled add-on, or null when none is loaded.
     */
    public E getEnabledAddOn() {
        final List<E> enabledAddOns = getEnabledAddOns();
        return enabledAddOns.isEmpty() ? null : enabledAddOns.get(0);
    }

    public Collection<CharSequence> getEnabledIds() {
        final List<CharSequence> enabledIds = new ArrayList<>();
        for (E addOn : getEnabledAddOns()) {
            enabledIds.add(addOn.getId());
        }
        return enabledIds;
    }

    /**
     * A factory with exactly one enabled add-on. Its id is kept in the default preferences under
     * prefIdPrefix + "enabled_id"; until one is stored, or when the stored one is no longer
     * installed, the add-on whose id is the defaultAddOnStringResId string is the enabled one
     * (failing that, the first loaded).
     */
    public static abstract class SingleAddOnsFactory<E extends AddOn> extends AddOnsFactory<E> {

        protected SingleAddOnsFactory(Context context, String tag, String receiverIntentAction, String receiverMetaDataName,
                                      String rootNodeTag, String addOnNodeTag, String prefIdPrefix, int builtInXmlResId,
                                      int defaultAddOnStringResId, boolean readExternalPacksToo) {
            super(context, tag, receiverIntentAction, receiverMetaDataName, rootNodeTag, addOnNodeTag, prefIdPrefix,
                    builtInXmlResId, defaultAddOnStringResId, readExternalPacksToo);
        }

        /**
         * With prefIdPrefix "theme_" the key is "theme_enabled_id".
         */
        private String getEnabledIdPrefKey() {
            return mPrefIdPrefix + "enabled_id";
        }

        @Override
        protected boolean isAddOnEnabledByDefault(CharSequence id) {
            // Compares with the string resource's value, not its id, so the default is chosen by
            // the id written in the add-on XML.
            return mContext.getString(mDefaultAddOnStringResId).equals(id.toString());
        }

        /**
         * One pass: the stored id wins as soon as it is met, otherwise the first default add-on,
         * otherwise the first loaded; null only when nothing is loaded. With add-ons a, b
         * (default), c: stored "c" gives c, while stored "x" or nothing gives b.
         */
        private String getEnabledId() {
            final List<E> allAddOns = getAllAddOns();
            final String storedId = mSharedPreferences.getString(getEnabledIdPrefKey(), null);
            E defaultAddOn = null;
            for (E addOn : allAddOns) {
                if (addOn.getId().toString().equals(storedId)) {
                    return storedId;
                }
                if (defaultAddOn == null && isAddOnEnabledByDefault(addOn.getId())) {
                    defaultAddOn = addOn;
                }
            }
            if (defaultAddOn == null && !allAddOns.isEmpty()) {
                defaultAddOn = allAddOns.get(0);
            }
            return defaultAddOn == null ? null : defaultAddOn.getId().toString();
        }

        @Override
        public boolean isAddOnEnabled(CharSequence id) {
            // When nothing is loaded getEnabledId is null and equals gives false, so no id is
            // enabled.
            return id.toString().equals(getEnabledId());
        }

        /**
         * Enabling one add-on disables the one enabled before; disabling the enabled one goes
         * back to the default.
         */
        @Override
        public void setAddOnEnabled(CharSequence id, boolean enabled) {
            final SharedPreferences.Editor editor = mSharedPreferences.edit();
            if (enabled) {
                // Any id is stored, even one not loaded; getEnabledId then falls back to the
                // default until that id appears.
                editor.putString(getEnabledIdPrefKey(), id.toString());
            } else if (id.toString().equals(mSharedPreferences.getString(getEnabledIdPrefKey(), null))) {
                editor.remove(getEnabledIdPrefKey());
            }
            // apply writes to disk asynchronously, but the in-memory preferences change at once,
            // so a following isAddOnEnabled sees the new state.
            editor.apply();
        }
    }
}
