// Stand-in for CoreDroid lite's app state: objects kept by class, stored as JSON (Jackson) in SharedPreferences on
// sync(), read back on the first get() after a restart. Persistent objects survive clear(), the others do not.
package com.coredroid.lite;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppState {
    private final SharedPreferences mPersistentStore;
    private final SharedPreferences mStateStore;
    private final ObjectMapper mMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    private final Map<Class<?>, Object> mObjects = new HashMap<>();

    AppState(Context context) {
        mPersistentStore = context.getSharedPreferences("coredroid_persistent", Context.MODE_PRIVATE);
        mStateStore = context.getSharedPreferences("coredroid_state", Context.MODE_PRIVATE);
    }

    public synchronized Object get(Class<?> type) {
        Object object = mObjects.get(type);
        if (object == null) {
            String json = mPersistentStore.getString(type.getName(), mStateStore.getString(type.getName(), null));
            if (json != null) {
                try {
                    object = mMapper.readValue(json, type);
                    if (object instanceof DirtyableCoreObject) {
                        ((DirtyableCoreObject) object).clean();
                    }
                    mObjects.put(type, object);
                } catch (Exception e) {
                    Log.e("AppState", "could not read " + type.getName(), e);
                }
            }
        }
        return object;
    }

    public synchronized void set(Class<?> type, Object object) {
        mObjects.put(type, object);
        if (object instanceof DirtyableCoreObject) {
            ((DirtyableCoreObject) object).dirty();
        }
    }

    public synchronized void sync() {
        SharedPreferences.Editor persistent = mPersistentStore.edit();
        SharedPreferences.Editor state = mStateStore.edit();
        for (Map.Entry<Class<?>, Object> entry : mObjects.entrySet()) {
            Object object = entry.getValue();
            DirtyableCoreObject dirtyable = object instanceof DirtyableCoreObject ? (DirtyableCoreObject) object : null;
            if (dirtyable != null && !dirtyable.isDirty()) {
                continue;
            }
            try {
                String json = mMapper.writeValueAsString(object);
                (isPersistent(object) ? persistent : state).putString(entry.getKey().getName(), json);
                if (dirtyable != null) {
                    dirtyable.clean();
                }
            } catch (Exception e) {
                Log.e("AppState", "could not write " + entry.getKey().getName(), e);
            }
        }
        persistent.commit();
        state.commit();
    }

    public synchronized void clear() {
        for (Iterator<Object> it = mObjects.values().iterator(); it.hasNext(); ) {
            if (!isPersistent(it.next())) {
                it.remove();
            }
        }
        mStateStore.edit().clear().commit();
    }

    private static boolean isPersistent(Object object) {
        return object instanceof DirtyableCoreObject && ((DirtyableCoreObject) object).isPersistent();
    }
}
