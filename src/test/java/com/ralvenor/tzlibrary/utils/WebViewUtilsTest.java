package com.ralvenor.tzlibrary.utils;

import static com.ixlerex.tzchannellibrary.GameHarness.app;
import static org.junit.Assert.*;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.ralvenor.tzlibrary.utils.db.util.ResInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewUtilsTest {
    @Before
    public void setUp() {
        ImgValues.resMap.clear();
    }

    /** Registers a script as the game does: keyed by the first 10 hex chars of md5(path). */
    static String put(String path, String resPath, String hash, String resUrl) {
        ResInfo info = new ResInfo();
        info.resPath = resPath;
        info.pathHash = hash;
        info.resUrl = resUrl;
        String key = CertifiUtils.md5(path).substring(0, 10);
        ImgValues.resMap.put(key, info);
        return key;
    }

    static WebResourceResponse serve(String url) {
        return WebViewUtils.getInstance().shouldInterceptRequest(app(), Uri.parse("https://game.example/" + url));
    }

    /** A script the game downloaded into its download folder. */
    static void download(String name, String text) throws Exception {
        File file = new File(WebViewUtils.getDownPath(app()), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("utf-8"));
    }

    @Test
    public void servesScriptsFromAssetsAndDownloads() throws Exception {
        put("/ImgValues.txt", "assets", "h1", null);
        assertNotNull(serve("ImgValues.txt?h1"));
        download("js/a.js", "var a=11;"); // MD5 07d7cab5...
        put("/js/a.js", "sdCard", "07d7cab5", "/js/a.js");
        assertEquals("application/x-javascript", serve("js/a.js?07d7cab5").getMimeType());
    }

    @Test
    public void failuresReturnNullAndDropTheEntry() throws Exception {
        String kept = put("/ImgValues.txt", "assets", "h1", null);
        assertNull(serve("ImgValues.txt?h2"));
        assertTrue(ImgValues.resMap.containsKey(kept));
        download("js/b.js", "var a=11;");
        String[][] bad = {{"/missing.js", "assets", "missing.js?h"}, {"/js/c.js", "sdCard", "js/c.js?h"},
                {"/js/b.js", "sdCard", "js/b.js?ffff"}};
        for (String[] b : bad) {
            String key = put(b[0], b[1], b[2].split("\\?")[1], b[0]);
            assertNull(serve(b[2]));
            assertFalse(b[2], ImgValues.resMap.containsKey(key));
        }
        String key = put("/js/b.js", "sdCard", "07d7", "/js/other.js");
        assertNull(serve("js/b.js?07d7"));
        assertFalse(ImgValues.resMap.containsKey(key));
    }

    @Test
    public void readsAssetListAndJSConfig() {
        ImgValues1.map.clear();
        ImgValues1.readAssetsTxt(app());
        assertEquals("value1", ImgValues1.map.get("key1"));
        assertEquals("js/config", ImgValues1.JSConfig);
        ImgValues1.readAssetsTxt(new ContextWrapper(app()) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        });
        assertEquals(1, ImgValues1.map.size());
    }
}
