package com.evrelia.appbaselibrary;

import com.evrelia.appbaselibrary.utils.MyPluralResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it")
public class MyPluralResourcesTest {

    @Test
    public void picksOneOrOtherByItalianRules() throws Exception {
        MyPluralResources plurals = new MyPluralResources(RuntimeEnvironment.getApplication().getResources());
        assertEquals("1 giorno fa", plurals.getQuantityString(R.plurals.plural_infowindow_days, 1, 1));
        assertEquals("0 giorni fa", plurals.getQuantityString(R.plurals.plural_infowindow_days, 0, 0));
    }
}
