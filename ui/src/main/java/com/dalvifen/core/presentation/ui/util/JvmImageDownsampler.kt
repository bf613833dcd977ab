/*
 * Downsamples an image file on the JVM: it decodes the file with ImageIO, redraws it at the size
 * from cappedDimensions and re-encodes it as JPEG. downsample drives the work by calling
 * scaleToCap and then writeJpeg into an in-memory stream, and it returns those bytes. Images
 * already within the cap are still redrawn and re-encoded. An unreadable format, a missing JPEG
 * writer, running out of memory or any other exception each yields null and a log entry, while
 * CancellationException is rethrown.
 */
package com.dalvifen.core.presentation.ui.util

import co.touchlab.kermit.Logger

import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import java.util.concurrent.CancellationException

import javax.imageio.IIOImage
import javax.imageio.ImageIO
import javax.imageio.ImageWriteParam

/**
 * Decodes an image file, scales it down to fit within [MAX_IMAGE_DIMENSION_PX],
 * and re-encodes as JPEG.
 *
 * @return Downsampled JPEG bytes, or null if decoding or encoding fails (caller should use the original).
 */
object JvmImageDownsampler {

    private val logger = Logger.withTag("JvmImageDownsampler")

    fun downsample(source: File): ByteArray? {
        try {
            // ImageIO.read returns null, rather than throwing, when no installed reader recognises
            // the file.
            val original = ImageIO.read(source)
            if (original == null) {
                logger.w { "No ImageIO reader for ${source.name}, falling back to original bytes" }
                return null
            }

            val result = scaleToCap(original)

            ByteArrayOutputStream().use { output ->
                val wrote = writeJpeg(result, output)
                // writeJpeg returns false when no JPEG writer is installed.
                if (!wrote) {
                    logger.w { "No ImageIO JPEG writer available, falling back to original bytes" }
                    return null
                }
                return output.toByteArray()
            }
        } catch (error: OutOfMemoryError) {
            // OutOfMemoryError is not an Exception, so it needs its own handler to turn a very
            // large decode into a null result.
            logger.e(error) { "Ran out of memory downsampling image" }
            return null
        } catch (error: CancellationException) {
            // Rethrown so that cancellation propagates, since the Exception handler below would
            // otherwise catch it and return null.
            throw error
        } catch (error: Exception) {
            logger.e(error) { "Failed to downsample image" }
            return null
        }
    }

    private fun scaleToCap(source: BufferedImage): BufferedImage {
        val (targetWidth, targetHeight) =
            cappedDimensions(source.width, source.height)
        val output = BufferedImage(
            targetWidth,
            targetHeight,
            BufferedImage.TYPE_INT_RGB // Ensure no transparent channels break JPEG encoder
        )
        output.createGraphics().let { g ->
            try {
                g.setRenderingHint(
                    RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BILINEAR
                )
                g.setRenderingHint(
                    RenderingHints.KEY_RENDERING,
                    RenderingHints.VALUE_RENDER_QUALITY
                )
                // The scaling happens inside drawImage, using the bilinear hint set above, and a
                // null observer suffices because a BufferedImage is already fully loaded.
                g.drawImage(source, 0, 0, targetWidth, targetHeight, null)
            } finally {
                g.dispose()
            }
        }
        return output
    }

    /**
     * Encodes [image] as JPEG at [JPEG_QUALITY] percent.
     */
    private fun writeJpeg(image: BufferedImage, output: OutputStream): Boolean {
        // Uses the first registered JPEG writer, and if there is none it returns false so that
        // downsample falls back to null.
        val writer = ImageIO.getImageWritersByFormatName(JPEG_FORMAT).asSequence().firstOrNull()
            ?: return false
        try {
            // The ImageOutputStream wraps output, and closing it through use flushes the encoded
            // bytes before downsample reads them.
            ImageIO.createImageOutputStream(output).use { stream ->
                writer.output = stream
                val params = writer.defaultWriteParam.apply {
                    // This must be set before compressionQuality, which throws unless the mode is
                    // MODE_EXPLICIT; the value 90 / 100f gives 0.9.
                    compressionMode = ImageWriteParam.MODE_EXPLICIT
                    compressionQuality = JPEG_QUALITY / 100f
                }
                writer.write(null, IIOImage(image, null, null), params)
            }
        } finally {
            // The writer is disposed even when writing throws, and the exception still reaches the
            // handlers in downsample.
            writer.dispose()
        }
        return true
    }

    private const val JPEG_FORMAT = "jpg"
}
