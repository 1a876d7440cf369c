/*
 * A replacement for ABCTime's WAV-to-MP3 converter (not served here): it reads the PCM of a
 * RIFF/WAVE file and hands it on to the LAME encoder of de.sciss:jump3r, which writes a real MP3.
 * It throws when the WAV is missing or unreadable.
 */
package com.tal.abctime;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.sound.sampled.AudioFormat;

public class ABCTimeAudioConverter {

    public void wavToMp3(int channels, int sampleRate, int bytesPerSample, String wavPath, String mp3Path)
            throws IOException {
        byte[] wav = Files.readAllBytes(Paths.get(wavPath));
        ByteBuffer buf = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.length < 12 || !"RIFF".equals(tag(wav, 0)) || !"WAVE".equals(tag(wav, 8))) {
            throw new IOException("not a WAV file: " + wavPath);
        }
        // Walk the chunks to "data"; chunks are padded to an even size.
        int pos = 12;
        while (pos + 8 <= wav.length && !"data".equals(tag(wav, pos))) {
            int size = buf.getInt(pos + 4);
            if (size < 0) {
                throw new IOException("bad chunk in " + wavPath);
            }
            pos += 8 + size + (size & 1);
        }
        if (pos + 8 > wav.length) {
            throw new IOException("no audio data in " + wavPath);
        }
        int start = pos + 8;
        int size = buf.getInt(pos + 4);
        int end = size < 0 || size > wav.length - start ? wav.length : start + size;

        AudioFormat pcm = new AudioFormat(sampleRate, bytesPerSample * 8, channels, true, false);
        LameEncoder encoder = new LameEncoder(pcm, LameEncoder.BITRATE_AUTO,
                channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_AUTO,
                LameEncoder.QUALITY_MIDDLE, false);
        try (OutputStream out = new FileOutputStream(mp3Path)) {
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            int chunk = encoder.getPCMBufferSize();
            byte[] in = new byte[chunk];
            for (int p = start; p < end; p += chunk) {
                int n = Math.min(chunk, end - p);
                System.arraycopy(wav, p, in, 0, n);
                out.write(mp3, 0, encoder.encodeBuffer(in, 0, n, mp3));
            }
            out.write(mp3, 0, encoder.encodeFinish(mp3));
        } finally {
            encoder.close();
        }
    }

    private static String tag(byte[] data, int offset) {
        return new String(data, offset, 4, StandardCharsets.US_ASCII);
    }
}
