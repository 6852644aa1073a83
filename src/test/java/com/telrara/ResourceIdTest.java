/*
 * Compares each field of every nested R class except styleable, whose fields are not all single
 * resource ids, with the id the runtime resources give for the same type and name. A name the
 * package does not define makes getIdentifier return 0 and is skipped. The final assertion fails
 * if no id was compared at all.
 */
package com.telrara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Every resource that the apk defines keeps the id that the committed R.java gives it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourceIdTest {
    @Test
    public void apkIdsMatchRJava() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : R.class.getClasses()) {
            if (type == R.styleable.class) continue;
            for (Field f : type.getFields()) {
                int id = res.getIdentifier(f.getName(), type.getSimpleName(), "com.telrara");
                if (id == 0) continue;
                assertEquals(type.getSimpleName() + "/" + f.getName(), f.getInt(null), id);
                checked++;
            }
        }
        assertTrue(checked > 0);
    }
}
