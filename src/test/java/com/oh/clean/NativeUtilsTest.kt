/*
 * Runs NativeUtils' file-size helpers and its three scanners over a temporary tree. The tree holds
 * files at several depths and a symbolic link to a file outside it. Each scan is made with a
 * create call and run with a start call, which reports to Collector. Every scan must call onFinish
 * exactly once, also when it is cancelled or given a missing path.
 */
package com.oh.clean

import com.lorretec.device.ApkScanCallback
import com.lorretec.device.JunkScanCallback
import com.lorretec.device.SpaceScanCallback
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NativeUtilsTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var root: File

    /** Collects what a scan reports, as paths relative to root mapped to sizes. */
    private inner class Collector : JunkScanCallback, SpaceScanCallback, ApkScanCallback {
        /**
         * Keys are paths relative to root, so a file reported twice keeps one entry with its last
         * size.
         */
        val found = mutableMapOf<String, Long>()
        var finished = 0
        /**
         * Runs after each report, so a test can act while a scan is in progress.
         */
        var onEach: () -> Unit = {}

        override fun onFound(path: String, size: Long) {
            found[File(path).relativeTo(root).path] = size
            onEach()
        }

        override fun onFinish() {
            finished++
        }
    }

    private fun file(path: String, size: Int) =
        File(root, path).apply { parentFile.mkdirs(); writeBytes(ByteArray(size)) }

    @Before
    fun setUp() {
        root = tmp.newFolder("root")
        file("a.bin", 100)
        file("b.tmp", 10)
        file("c.log", 20)
        file("cache/x", 30)
        file("apps/Game.APK", 40)
        file("l1/l2/l3/l4/l5/l6/l7/l8/edge.dat", 50) // folder level 8: the deepest walked
        file("l1/l2/l3/l4/l5/l6/l7/l8/l9/deep.tmp", 60) // folder level 9: beyond the limit
        val outside = tmp.newFile("outside").apply { writeBytes(ByteArray(1000)) }
        // The link leads to 1000 bytes outside root; no total or scan below includes them.
        Files.createSymbolicLink(File(root, "link").toPath(), outside.toPath())
    }

    private fun junkScan(path: String = root.path) = Collector().also {
        NativeUtils.startScanJunkFile(NativeUtils.createScanJunkFile(path), it)
    }

    private fun apkScan(path: String = root.path) = Collector().also {
        NativeUtils.startScanApk(NativeUtils.createScanApk(path), it)
    }

    private fun spaceScan(path: String = root.path) = Collector().also {
        NativeUtils.startScanSpace(NativeUtils.createScanSpace(path), it)
    }

    @Test
    fun sizesCountRegularFilesOnly() {
        assertEquals(40L, NativeUtils.getFileSize(File(root, "apps/Game.APK").path))
        // 100 + 10 + 20 + 30 + 40 + 50 + 60 = 310.
        assertEquals(310L, NativeUtils.getDirSize(root.path)) // all depths, not the link
    }

    @Test
    fun junkScanFindsTmpLogAndCacheFilesWithinTheLimit() {
        val scan = junkScan()
        // deep.tmp is left out although it is a .tmp file, because it lies beyond the depth limit;
        // a.bin and edge.dat are not junk.
        assertEquals(mapOf("b.tmp" to 10L, "c.log" to 20L, "cache/x" to 30L), scan.found)
        assertEquals(1, scan.finished)
    }

    @Test
    fun apkScanIgnoresCase() {
        val scan = apkScan()
        assertEquals(mapOf("apps/Game.APK" to 40L), scan.found)
        assertEquals(1, scan.finished)
    }

    @Test
    fun spaceScanFindsEveryRegularFileWithinTheLimit() {
        // Six files and 250 bytes: everything except deep.tmp and the link.
        val scan = spaceScan()
        val expected = mapOf(
            "a.bin" to 100L, "b.tmp" to 10L, "c.log" to 20L, "cache/x" to 30L,
            "apps/Game.APK" to 40L, "l1/l2/l3/l4/l5/l6/l7/l8/edge.dat" to 50L,
        )
        assertEquals(expected, scan.found)
        assertEquals(1, scan.finished)
    }

    @Test
    fun cancelInsideOnFoundStopsAfterOneFile() {
        val handle = NativeUtils.createScanSpace(root.path)
        // Cancelling from inside the first report stops the walk after that one file, yet onFinish
        // still comes once.
        val scan = Collector().apply { onEach = { NativeUtils.cancelScanSpace(handle) } }
        NativeUtils.startScanSpace(handle, scan)
        assertEquals(1, scan.found.size)
        assertEquals(1, scan.finished)
    }

    @Test
    fun missingPathGivesZeroAndAnEmptyFinishedScan() {
        val missing = File(root, "missing").path
        assertEquals(0L, NativeUtils.getFileSize(missing))
        assertEquals(0L, NativeUtils.getDirSize(missing))
        for (scan in listOf(junkScan(missing), apkScan(missing), spaceScan(missing))) {
            assertEquals(emptyMap<String, Long>(), scan.found)
            assertEquals(1, scan.finished)
        }
    }
}
