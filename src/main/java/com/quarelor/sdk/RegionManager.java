/*
 * Keeps one process-wide set of beacon regions and answers lookups by RegionType from it. The set
 * is filled from a blocking load of default regions at construction and from the rows of the
 * SQLite "regions" table. Server results for a region type and managed region type reach
 * syncRegions, which writes each incoming region to the table and the set, and deletes stored rows
 * of the same pair that were not sent again. Usable-beacon regions are built on demand from the
 * attached UsableBeaconManager and cached until its version changes. removeRegion never deletes a
 * region held in defaultRegions.
 */
package com.quarelor.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.quarelor.sdk.data.db.Dao;
import com.quarelor.sdk.data.db.DaoImpl;
import com.quarelor.sdk.model.RegionModel;
import com.quarelor.sdk.model.ServiceRegion;
import com.quarelor.sdk.repositories.ServiceRegionRepository;
import com.quarelor.sdk.utils.BeaconUtil;
import com.quarelor.sdk.utils.BitterUtil;
import com.quarelor.sdk.utils.LogManager;
import com.quarelor.sdk.utils.SingleArgFunction;
import com.quarelor.sdk.utils.TbBTFutureTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class RegionManager {

    /**
     * Filled only in the constructor, from the default-region load; removeRegion checks it to
     * refuse deleting these regions.
     */
    private final static Set<BeaconRegion> defaultRegions = new HashSet<>();
    private static RegionManager instance;

    private final Context context;
    /**
     * CopyOnWriteArraySet lets lookups iterate while syncRegions adds and removes. It keeps
     * regions that are equal by BeaconRegion.equals only once and iterates in insertion order.
     */
    private final Set<BeaconRegion> regions = new CopyOnWriteArraySet<>();

    private final Dao dao;
    private ServiceRegionRepository serviceRegionRepository = new ServiceRegionRepository();

    /**
     * Maps a row of the regions table to a BeaconRegion, reading the uuid column as its group id;
     * getColumnIndexOrThrow throws if a column is missing from the query.
     */
    private final static Dao.RowMapper<BeaconRegion> regionRowMapper = new Dao.RowMapper<BeaconRegion>() {
        @Override
        public BeaconRegion mapRow(Cursor cursor, int rowNum) {
            final String id = cursor.getString(cursor.getColumnIndexOrThrow("region_id"));
            final String groupId = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
            final int regionType = cursor.getInt(cursor.getColumnIndexOrThrow("region_type"));
            final int managedRegionType = cursor.getInt(cursor.getColumnIndexOrThrow("managed_region_type"));
            final int beaconType = cursor.getInt(cursor.getColumnIndexOrThrow("beacon_type"));
            return new BeaconRegion(id, groupId, regionType, managedRegionType, beaconType);
        }
    };

    private ServiceRegion serviceRegion = null;

    private UsableBeaconManager beaconManager;

    /**
     * Version of the usable-beacon list that serviceRegions was built from; while serviceRegions
     * is null, the first build always runs.
     */
    private int lastBeaconVersion = 0;
    private List<BeaconRegion> serviceRegions;

    void refreshServiceRegions() {
        // Each beacon type is synced under region type 100 and the managed region type of that number.
        fetchServiceRegions(1);
        fetchServiceRegions(2);
    }

    /**
     * The task runs on BeaconManager.scheduler. On success the fetched list replaces stored
     * regions of region type 100 whose managed type equals beaconType; on failure only a warning
     * is logged and stored regions are left as they were.
     */
    private void fetchServiceRegions(int beaconType) {
        TbBTFutureTask<ServiceRegion> task = serviceRegionRepository.fetchRegions(context, beaconType);
        task.setOnSuccess(new SingleArgFunction<ServiceRegion>() {
            @Override
            public void apply(ServiceRegion arg) {
                syncRegions(arg.getRegions(), RegionType.DEFAULT_REGION.getRegionType(), beaconType);
            }
        });
        task.setOnFailure(new SingleArgFunction<Throwable>() {
            @Override
            public void apply(Throwable arg) {
                LogManager.w("ServiceBeacon Fetch Failure.\n" + arg);
            }
        });
        BeaconManager.scheduler.execute(task);
    }

    /**
     * Construction blocks on getServiceRegion, and any failure there is swallowed, so the manager
     * still starts but without default regions. Table rows are added after the defaults, so a
     * stored row equal to a default is not added twice.
     */
    private RegionManager(Context context) {
        this.context = context;
        try {
            ServiceRegion region = getServiceRegion();
            for (RegionModel model : region.getRegions()) {
                defaultRegions.add(new BeaconRegion(model.getRegionId(), model.getUuid(),
                        RegionType.DEFAULT_REGION.getRegionType(), RegionType.DEFAULT_REGION.getManagedRegionType(),
                        model.getBeaconType()));
            }
            regions.addAll(defaultRegions);
        } catch (Exception ignore) {
        }

        dao = new DaoImpl(context);
        regions.addAll(dao.query("regions", regionRowMapper));
    }

    /**
     * Obtain instance of RegionManager
     *
     * @param context Context
     */
    public static synchronized RegionManager getInstance(Context context) {
        // The method is already synchronized, so the inner block only repeats the check. Only the
        // context of the first call is kept; later contexts are ignored.
        if (instance == null) {
            synchronized (RegionManager.class) {
                if (instance == null) {
                    instance = new RegionManager(context);
                }
                return instance;
            }
        }
        return instance;
    }

    /**
     * @param type RegionTypes
     * @return {@code List} of BeaconRegion.
     */
    @NonNull
    public List<BeaconRegion> getRegions(RegionType type) {
        // RegionType does not override equals, so these checks match only the shared constants,
        // and a RegionType read from a Parcel falls through to the empty list. The default and
        // alternate types select by beacon type alone: for example, MANAGED_REGION_ALT returns
        // every region with beacon type 3, whatever its region type.
        if (type.equals(RegionType.DEFAULT_REGION)
                || type.equals(RegionType.DEFAULT_REGION_ALT)
                || type.equals(RegionType.MANAGED_REGION_ALT)
                || type.equals(RegionType.MANAGED_REGION_ALT2)) {
            return getRegionsByType(type.getBeaconType());
        } else if (type.equals(RegionType.USABLE_BEACON_REGION)) {
            return buildBeaconRegions();
        } else if (type.equals(RegionType.MANAGED_REGION) || type.equals(RegionType.MANAGED_REGION_GROUP)) {
            return getManagedRegionsByType(type.getManagedRegionType());
        }
        return Collections.emptyList();
    }

    @NonNull
    private List<BeaconRegion> getRegionsByType(int beaconType) {
        List<BeaconRegion> results = new ArrayList<>();
        for (BeaconRegion region : regions) {
            if (region.getBeaconType() == beaconType) {
                results.add(region);
            }
        }
        return results;
    }

    private List<UsableBeaconManager.UsableBeacon> getUsableBeacons() {
        if (beaconManager == null) {
            return Collections.emptyList();
        }
        return beaconManager.getUsableBeacons();
    }

    @NonNull
    private List<BeaconRegion> buildBeaconRegions() {
        // Gets ServiceRegions for build UsableBeaconRegion
        if (beaconManager == null) {
            return Collections.emptyList();
        }

        // The cached list instance is returned while the beacon manager's version still matches
        // the one it was built from.
        if (serviceRegions != null && beaconManager.getVersion() == lastBeaconVersion) {
            return serviceRegions;
        }

        List<UsableBeaconManager.UsableBeacon> beacons = getUsableBeacons();
        // An empty beacon list returns early without touching the cache, so the next call checks
        // again.
        if (beacons.isEmpty()) {
            return Collections.emptyList();
        }
        List<BeaconRegion> defaultRegions = getRegions(RegionType.DEFAULT_REGION);
        if (defaultRegions.isEmpty()) {
            // Usable beacon regions are derived from the first default region.
            return Collections.emptyList();
        }

        // Each usable beacon gets an id of the form default id, a dash, then beacon id. For
        // example, default region R and beacon id 7 give R-7. The region also takes the beacon's
        // uuid, major and minor, and the default region's beacon type.
        BeaconRegion defaultRegion = defaultRegions.get(0);
        serviceRegions = new ArrayList<>();
        for (UsableBeaconManager.UsableBeacon beacon : beacons) {
            serviceRegions.add(new BeaconRegion(
                    defaultRegion.getRegionId() + "-" + beacon.getId(),
                    beacon.getUuid(),
                    beacon.getMajor(),
                    beacon.getMinor(),
                    RegionType.USABLE_BEACON_REGION.getRegionType(),
                    RegionType.USABLE_BEACON_REGION.getManagedRegionType(),
                    defaultRegion.getBeaconType()));
        }
        // The version is recorded only after a full build, so an early return never marks the
        // version as current.
        lastBeaconVersion = beaconManager.getVersion();

        return serviceRegions;
    }

    /**
     * Gets cached default region.
     */
    private synchronized ServiceRegion getServiceRegion() throws ExecutionException, InterruptedException {
        // synchronized, so concurrent callers share one load. A successful result is cached, while
        // a failure propagates and leaves serviceRegion null, so the next call retries. task.get
        // blocks the caller until the scheduler runs the task.
        if (serviceRegion != null) {
            return serviceRegion;
        }
        FutureTask<ServiceRegion> task = serviceRegionRepository.loadDefaultRegion(context);
        BeaconManager.scheduler.submit(task);
        serviceRegion = task.get();
        return serviceRegion;
    }

    /**
     * @param manageRegionId managedRegionId
     * @return {@code List} of BeaconRegion.
     */
    private List<BeaconRegion> getManagedRegionsByType(int manageRegionId) {
        List<BeaconRegion> managedRegions = new ArrayList<>();
        for (BeaconRegion region : regions) {
            // Only region type 102 qualifies, so a default region whose managed type is also 1 is
            // skipped for MANAGED_REGION.
            if (region.getRegionType() != RegionType.MANAGED_REGION.getRegionType()) {
                continue;
            }
            if (manageRegionId == region.getManagedRegionType()) {
                managedRegions.add(region);
            }
        }
        return managedRegions;
    }

    /**
     * save BeaconRegion to sqlite
     *
     * @param region     The region model to save.
     * @param regionType The region type to save it with.
     */
    private synchronized void saveRegion(@NonNull RegionModel region, int regionType) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("region_id", region.getRegionId());
        contentValues.put("uuid", region.getUuid());
        contentValues.put("register_time", BitterUtil.date2Str(region.getRegisterTime(), null));
        contentValues.put("last_updated", BitterUtil.date2Str(region.getLastUpdate(), null));
        // The in-memory region below also uses this caller-supplied regionType, so the set and the
        // row agree.
        contentValues.put("region_type", regionType);
        contentValues.put("managed_region_type", region.getManagedRegionType());
        contentValues.put("beacon_type", region.getBeaconType());
        dao.insert("regions", contentValues);
        regions.add(new BeaconRegion(region, regionType, region.getManagedRegionType(), region.getBeaconType()));
        LogManager.d(regions.toString());
    }

    /**
     * delete BeaconRegion from sqlite
     *
     * @param region The beacon region to remove.
     */
    private void removeRegion(@NonNull BeaconRegion region) {
        // Default regions stay in both the table and the set. The delete matches region_id alone,
        // so every row with that id is removed, whatever its region type.
        if (defaultRegions.contains(region)) {
            return;
        }
        dao.delete("regions",
                "region_id = ?", new String[]{region.getRegionId()});
        regions.remove(region);
    }

    final synchronized List<RegionModel> syncRegions(List<RegionModel> managedRegions, final int regionType, final int managedRegionType) {
        // holdRegions starts as every stored row for this region type and managed type. Each
        // incoming region is saved and crosses off its match, and whatever remains was not sent
        // again, so it is deleted. For example, with A and B stored and B and C incoming, B and C
        // are saved and A is removed.
        List<BeaconRegion> holdRegions = dao.queryFiltered("regions",
                "region_type = ? AND managed_region_type = ?",
                new String[]{String.valueOf(regionType), String.valueOf(managedRegionType)}, regionRowMapper);

        // The lock order is this object first, then regions.
        synchronized (regions) {
            for (RegionModel managedRegion : managedRegions) {
                // save to regions
                saveRegion(managedRegion, regionType);

                // delete from holdRegion
                removeMatchingRegion(holdRegions, managedRegion);
            }
            for (BeaconRegion holdRegion : holdRegions) {
                removeRegion(holdRegion);
            }
        }
        // Returns the incoming list itself, unchanged.
        return managedRegions;
    }

    /**
     * Removes only the first match. Leaving the loop right after the removal avoids advancing an
     * iterator over a list it has just changed.
     */
    private void removeMatchingRegion(List<BeaconRegion> holdRegions, RegionModel region) {
        for (BeaconRegion holdRegion : holdRegions) {
            if (BeaconUtil.isSameRegion(holdRegion, region)) {
                holdRegions.remove(holdRegion);
                break;
            }
        }
    }

    /**
     * Until this is set, or after it is set to null, usable-beacon lookups return an empty list.
     */
    public void setBeaconManager(UsableBeaconManager beaconManager) {
        this.beaconManager = beaconManager;
    }
}
