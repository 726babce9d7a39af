/*
 * Checks the pack lock flag as the pack table stores it, and how purchases change it. The first
 * test writes packs through the PackageDao. It then edits the LOCKED_STATE column with raw SQL and
 * changes the stored UID, to show when a stored state reads as unlocked. The second test starts
 * the camera activity to get its billing manager and reaches its billing client by reflection. It
 * feeds that client a purchase whose signature does not verify and then a purchase restore, and
 * checks that the pack stays or becomes locked and that no purchase is recorded.
 */
package packagelock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.os.Looper;
import app.core.Lib;
import app.valrivex.db.PackageDao;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ixlevia.photostudio.billing.base.BillingManager;
import com.ixlevia.photostudio.billing.base.PurchaseManager;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.data.PSPackage;
import com.ixlevia.valrivex.ui.activities.CameraActivity;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * Pack locks: the lock flag the pack table keeps (only its own record decrypting to "unlocked"
 * unlocks), and purchases, which unlock a pack only when their signature verifies against the Play
 * key. That key is hidden in this build, so no purchase verifies.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageLockTest {

    /**
     * Reloads every pack from the table, keyed by pack id, so each check sees what was stored
     * rather than the objects in memory.
     */
    private static Map<Integer, PSPackage> load(PackageDao dao) {
        Map<Integer, PSPackage> byId = new HashMap<>();
        for (PSPackage pack : dao.loadAll()) byId.put(pack.getPackId(), pack);
        return byId;
    }

    @Test
    public void storedLockOpensOnlyForItsOwnPackOnThisDevice() {
        // The shared data store is the PackageDao that writes the valrivex_packages table edited
        // with SQL below.
        PackageDao dao = (PackageDao) Lib.<PSPackage>getDataStore();
        PSPackage open = new PSPackage(501, "url", "pip_open", 10);
        open.setLocked(false);
        open.setInstalled(true);
        PSPackage shut = new PSPackage(502, "url", "pip_shut", 10);
        shut.setLocked(true);
        PSPackage broken = new PSPackage(503, "url", "pip_broken", 10);
        broken.setLocked(false);
        dao.put(open);
        dao.put(shut);
        dao.put(broken);

        Map<Integer, PSPackage> packs = load(dao);
        assertFalse(packs.get(501).isLocked());
        assertTrue(packs.get(501).isInstalled());
        assertTrue(packs.get(502).isLocked());
        // Before any tampering, pack 503 reads unlocked, like the other state written unlocked by
        // put.
        assertFalse(packs.get(503).isLocked());

        // An unlocked record copied onto another pack, or one that does not decrypt, reads locked.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("valrivex-db", Context.MODE_PRIVATE, null);
        // Copies 501's unlocked state onto 502; 502 still reads locked, so a state only unlocks
        // the record it was written for.
        db.execSQL("UPDATE valrivex_packages SET LOCKED_STATE = (SELECT LOCKED_STATE FROM valrivex_packages WHERE ID = ?) WHERE ID = ?",
                new Object[] {501, 502});
        // A value that is not a valid stored state reads as locked.
        db.execSQL("UPDATE valrivex_packages SET LOCKED_STATE = ? WHERE ID = ?", new Object[] {"not a lock state", 503});
        packs = load(dao);
        assertFalse(packs.get(501).isLocked());
        assertTrue(packs.get(502).isLocked());
        assertTrue(packs.get(503).isLocked());

        // Saving a known pack again rewrites its row.
        shut.setLocked(false);
        // put on an id already stored replaces its row, so 502 now reads unlocked and the table
        // still holds three packs.
        dao.put(shut);
        assertFalse(load(dao).get(502).isLocked());
        assertEquals(3, load(dao).size());

        // The states are bound to this device's uid: under another uid nothing reads unlocked.
        Lib.getMessenger().putString("UID", "another-device");
        packs = load(dao);
        assertTrue(packs.get(501).isLocked());
        assertTrue(packs.get(502).isLocked());
    }

    @Test
    public void purchaseWhoseSignatureCannotBeVerifiedUnlocksNothing() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back-facing camera and these permissions let CameraActivity get through setup, which
        // creates the billing manager.
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();

        PSPackage pack = new PSPackage(601, "url", "pip_paid", 10);
        pack.setContentType(2);
        pack.setLocked(true);
        Lib.getDataCache().addPack(pack);
        assertTrue(Lib.getDataCache().isRegularName("pip_paid"));

        // The store reports the pack bought, with a signature made by no known key.
        PurchaseManager manager = (PurchaseManager) activity.getBillingManager();
        // The billing client field is read by reflection and used as the listener that receives
        // purchase updates.
        Field field = PurchaseManager.class.getDeclaredField("billingClient");
        field.setAccessible(true);
        PurchasesUpdatedListener client = (PurchasesUpdatedListener) field.get(manager);
        Purchase bought = new Purchase("{\"productId\":\"pip_paid\",\"purchaseToken\":\"t1\",\"purchaseState\":1,\"acknowledged\":true}",
                "c2lnbmF0dXJl");
        // An OK response with one purchase in state 1; its signature does not verify, so the pack
        // is not unlocked.
        client.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(bought));
        // Idling the main looper runs the work the purchase update posts before the checks read
        // the cache.
        shadowOf(Looper.getMainLooper()).idle();

        BasePackage<?> cached = Lib.getDataCache().getPackByName("pip_paid");
        assertTrue("an unverified purchase leaves the pack locked", cached.isLocked());
        assertFalse("no purchase is recorded", Lib.getMessenger().getBoolean("IS_WAS_IAP"));
        // verify itself rejects this JSON and signature pair, which is why the two checks above
        // hold.
        assertFalse(PackageLock.verify(PackageLock.getInstance(), bought.getOriginalJson(), bought.getSignature()));

        // Restoring purchases locks again a sold pack found unlocked without a verified purchase.
        cached.setLocked(false);
        // Restoring with the same unverified purchase turns the unlocked pack back to locked and
        // still records no purchase.
        manager.onInAppPurchasesRestored(Collections.singletonList(
                new BillingManager.Purchase2("pip_paid", bought.getOriginalJson(), bought.getSignature(), true)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Lib.getDataCache().getPackByName("pip_paid").isLocked());
        assertFalse(Lib.getMessenger().getBoolean("IS_WAS_IAP"));
    }
}
