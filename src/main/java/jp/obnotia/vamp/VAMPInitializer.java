/*
 * Runs a one-time, process-wide initialization of the ad mediation adapters that a list of
 * placements needs, and reports to every caller that asked. initialize moves the single instance
 * from UNINITIALIZED to INITIALIZING, queues listeners, waits for VAMP.isEUAccess, then fetches
 * each placement's settings and merges their adapter configurations by adapter name. When the
 * callbacks received reach the number of placements, the merged map becomes initConfigurations.
 * initializeNext then starts the adapters one at a time, each completion advancing
 * configurationIndex. After the last entry, the state becomes INITIALIZED and every queued
 * listener gets true.
 */
package jp.obnotia.vamp;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.obnotia.vamp.j.d.LogUtil;
import jp.obnotia.vamp.mediation.Adapter;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.a.AdapterRegistry;

/**
 * VAMPの初期化時に使用するクラスです。<br />
 * VAMPInitializerは、各アダプタの初期化をまとめて行い、<br />
 * 全処理の完了を、コールバックで通知します。<br />
 */
@Deprecated
class VAMPInitializer {
    /**
     * Fired when an adapter finishes, is not found or throws, so that initializeNext moves on to
     * the next entry.
     */
    interface CompletionListener {
        void onComplete();
    }

    /**
     * Created lazily by getInstance; all callers share its state, maps and listener queue.
     */
    private static VAMPInitializer instance;

    private enum State {
        UNINITIALIZED,
        INITIALIZING,
        INITIALIZED
    }

    /**
     * One step of the sequential run: an adapter name with its merged configurations, built from
     * adapterConfigs once every placement has answered.
     */
    class AdapterInitializationConfiguration {
        public String adapterName = "";
        public List<AdapterConfiguration> adapterConfigurations = new ArrayList<>();

        public AdapterInitializationConfiguration() {
        }
    }

    private State state;
    List<String> placements;
    /**
     * Counts fetch callbacks received, whether the placement was available or not; the adapters
     * start when it equals placements.size().
     */
    int placementIndex = 0;
    /**
     * Position in initConfigurations of the adapter being initialized.
     */
    int configurationIndex = 0;
    private ArrayList<VAMPInitializationListener> listeners = new ArrayList<>();
    /**
     * Maps each adapter name to the configurations gathered across placements, with duplicates by
     * listener key left out.
     */
    Map<String, List<AdapterConfiguration>> adapterConfigs = null;
    ArrayList<AdapterInitializationConfiguration> initConfigurations = null;

    private VAMPInitializer(){
        adapterConfigs = null;
        adapterConfigs = new HashMap<>();
        state = State.UNINITIALIZED;
        initConfigurations = new ArrayList<>();
        configurationIndex = 0;
        placementIndex = 0;
    }

    /**
     * synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized VAMPInitializer getInstance() {
        if (instance == null) {
            instance = new VAMPInitializer();
        }
        return instance;
    }

    public void initialize(@NonNull final Activity activity, List<String> placements, final VAMPInitializationListener listener) {
        // A null or empty list fails with false and leaves the state alone, so a later call with
        // placements can still start.
        if (placements == null || placements.isEmpty()) {
            LogUtil.w("placements is null or empty.");
            if (listener != null) {
                listener.onComplete(false);
            }
            return;
        }

        // Once initialized, later calls only get true; any new placements they pass are not
        // fetched.
        if (state.equals(State.INITIALIZED)) {
            // すでに初期化が完了していて、listenerがnullじゃない場合は通知する
            if (listener != null) {
                listener.onComplete(true);
            }
            return;
        }

        if (state.equals(State.INITIALIZING)) {
            // すでに初期化中だったら何もしない
            // listenerがnullじゃない場合は保存しておいて、完了時に通知する
            if (listener != null) {
                listeners.add(listener);
            }
            return;
        }

        if (state.equals(State.UNINITIALIZED)) {
            // 初期化されていない場合のみ、ここの処理が動く
            // ステータスを初期化中に変更する
            state = State.INITIALIZING;

            // listenerがnullじゃない場合は保存しておいて、完了時に通知する
            if (listener != null) {
                listeners.add(listener);
            }

            // VAMPの初期化処理を開始する
            this.placements = placements;
            placementIndex = 0;

            // 1. EUユーザか判定する
            VAMP.isEUAccess(activity, new VAMP.VAMPIsEUAccessCompletionListener() {
                @Override
                public void onComplete() {
                    // 2. 初期化したいプレースメント分アダプタの初期化処理が終わるのを待つ
                    Runnable vampCompletion = new Runnable() {
                        @Override
                        public void run() {
                            // 3. 集めたアダプタを初期化し、全て完了したら listenerにコールバックする
                                for (String adapterName : adapterConfigs.keySet()) {
                                    AdapterInitializationConfiguration config = new AdapterInitializationConfiguration();
                                    config.adapterName = adapterName;
                                    config.adapterConfigurations = adapterConfigs.get(adapterName);
                                    initConfigurations.add(config);
                                }
                                initializeNext(VAMPInitializer.this, activity);
                        }
                    };

                // プレースメントを読み込んで、アダプタの設定を整理する
                initConfigurations.clear();
                configurationIndex = 0;

                // A fetch starts for every placement here; only the callback that brings
                // placementIndex up to placements.size() goes on to start the adapters.
                for (final String placement : placements) {
                    VAMPAdPlacement.fetchSettings(placement, new VAMPAdPlacement.VAMPAPEventListener() {
                        @Override
                        public void onFetchPlacement(final VAMPAdPlacement vampAdPlacement) {
                            // An unavailable placement still counts toward the total; if it is the last
                            // one, the adapters that earlier placements supplied are still initialized.
                            if (vampAdPlacement == null || !vampAdPlacement.isAvailable()) {
                                placementIndex++;
                                if (placementIndex == placements.size()) {
                                    vampCompletion.run();
                                }
                                return;
                            }

                            String responseAdapter = vampAdPlacement.getResponseAdapter();

                            // Example: if placement A gives adapter X configs keyed k1 and k2, and
                            // B gives k2 and k3, X ends with k1, k2 (A's) and k3; a new adapter
                            // takes its list as it is.
                            if (adapterConfigs.containsKey(responseAdapter)) {
                                List<AdapterConfiguration> configurations = adapterConfigs.get(responseAdapter);
                                for (final AdapterConfiguration conf : vampAdPlacement.getAdapterConfigurations()) {
                                    boolean hasSameConfig = false;
                                    for (AdapterConfiguration alreadyConf : configurations) {
                                        if (alreadyConf.getListenerKey().equals(conf.getListenerKey())) {
                                            hasSameConfig = true;
                                            break;
                                        }
                                    }
                                    if (hasSameConfig) {
                                        continue;
                                    }
                                    configurations.add(conf);
                                }
                            } else {
                                List<AdapterConfiguration> configurations = new ArrayList<AdapterConfiguration>();
                                configurations.addAll(vampAdPlacement.getAdapterConfigurations());
                                adapterConfigs.put(responseAdapter, configurations);
                            }

                            placementIndex++;
                            // With three placements, the first two callbacks return here and the
                            // third builds the list.
                            if (placementIndex < placements.size()) {
                                return;
                            }

                            Iterator<String> each = adapterConfigs.keySet().iterator();
                            while (each.hasNext()) {
                                AdapterInitializationConfiguration config = new AdapterInitializationConfiguration();
                                String adapterName = each.next();
                                config.adapterName = adapterName;
                                config.adapterConfigurations = adapterConfigs.get(adapterName);
                                initConfigurations.add(config);
                            }
                            initializeNext(VAMPInitializer.this, activity);
                        }
                    });
                }
                }
            });
        }
    }

    static void initializeNext(VAMPInitializer initializer, Activity activity) {
        // A negative index or one past the end finishes the run, at once if no adapters were
        // collected; listeners get true whatever the adapters did, and the queue is cleared so
        // each is told only once.
        if (initializer.configurationIndex < 0 || initializer.initConfigurations.size() <= initializer.configurationIndex) {
            initializer.state = State.INITIALIZED;
            for (VAMPInitializationListener listener : initializer.listeners) {
                if (listener != null) {
                    listener.onComplete(true);
                }
            }
            initializer.listeners.clear();
            return;
        }
        AdapterInitializationConfiguration conf = initializer.initConfigurations.get(initializer.configurationIndex);
        String adapterName = conf.adapterName;
        List<AdapterConfiguration> configurations = conf.adapterConfigurations;
        VAMPInitializer.CompletionListener completion = new VAMPInitializer.CompletionListener() {
            @Override
            public void onComplete() {
                initializer.configurationIndex++;
                VAMPInitializer.initializeNext(initializer, activity);
            }
        };
        try {
                // An adapter missing from the registry, or an exception while starting one, is
                // skipped so the remaining adapters still run.
                Adapter adapter = AdapterRegistry.getInstance().getAdapter(adapterName);

                if (adapter != null) {
                    adapter.initialize(activity, configurations, new Adapter.AdapterInitializationListener() {
                        @Override
                        public void onComplete() {
                            // A VAMPAdapter's own listeners are told and then reset before the
                            // next adapter starts, so each fires once per initialization.
                            if (adapter instanceof VAMPAdapter) {
                            List<VAMPAdapter.VAMPAdapterInitializationListener> listeners = ((VAMPAdapter) adapter).getVampAdapterInitializationListeners();
                            for (VAMPAdapter.VAMPAdapterInitializationListener listener : listeners) {
                                listener.onCompleteAdapterInitialization();
                            }
                            ((VAMPAdapter) adapter).resetVampAdapterInitializationListeners();
                            }
                            completion.onComplete();
                        }
                    });
                } else {
                    completion.onComplete();
                }

        } catch (Exception e) {
            e.printStackTrace();
            completion.onComplete();
        }
    }
}
