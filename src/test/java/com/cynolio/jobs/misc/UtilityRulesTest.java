package com.cynolio.jobs.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.cynolio.common.storage.StorageUtils;

import com.cynolio.service.util.SignUtils;
import com.cynolio.upgrade.UpgradeHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/** U5 request signing, U1's check of a downloaded update and U6's storage directories. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilityRulesTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private static String hex(String algorithm, byte[] data) throws Exception {
        return String.format("%0" + (MessageDigest.getInstance(algorithm).getDigestLength() * 2) + "x",
                new BigInteger(1, MessageDigest.getInstance(algorithm).digest(data)));
    }

    /** The E-CHECKSUM header: SHA-1 of the signed values, sorted whatever their roles, nulls left out. */
    @Test
    public void checksumSignsTheSortedValues() throws Exception {
        String signed = SignUtils.signRequest("key", 1700000000L, "dig", null, "nonce", (String[]) null);
        assertEquals("1700000000digkeynonce", signed);
        assertEquals(signed, SignUtils.signRequest("nonce", 1700000000L, "key", "dig", null));
        assertEquals(hex("SHA-1", signed.getBytes(StandardCharsets.UTF_8)), SignUtils.hashSecret(signed));
    }

    /** The downloaded package installs only when the server's MD5 matches it (any case); an empty one never does. */
    @Test
    public void updatePackageIsCheckedByItsMd5() throws Exception {
        File apk = dir.newFile("9.apk");
        byte[] data = "an update package".getBytes(StandardCharsets.UTF_8);
        Files.write(apk.toPath(), data);
        String md5 = hex("MD5", data);
        assertTrue(UpgradeHelper.verifyMd5(md5, apk));
        assertTrue(UpgradeHelper.verifyMd5(md5.toUpperCase(), apk));
        assertFalse(UpgradeHelper.verifyMd5(hex("MD5", new byte[1]), apk));
        assertFalse(UpgradeHelper.verifyMd5("", apk));
        assertFalse(UpgradeHelper.verifyMd5(md5, new File(dir.getRoot(), "10.apk")));
    }

    /** The app's directories are made while the card is mounted; cache paths fan out by hash. */
    @Test
    public void storageDirsAreMadeOnTheCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageUtils.init(RuntimeEnvironment.getApplication(), "easyChat");
        assertTrue(new File(StorageUtils.LogDir.getDir()).isDirectory());
        assertEquals("/t/ab/cd/abcdef", StorageUtils.buildPath("/t", "abcdef", null));
    }
}
