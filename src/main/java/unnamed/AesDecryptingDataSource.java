/*
 * Wraps another DataSource and decrypts its bytes with AES in CBC mode with PKCS7 padding, using a
 * key and IV fixed at construction. open builds and initialises a cipher, wraps the upstream in a
 * DataSourceInputStream feeding a CipherInputStream, and opens that stream. read then pulls
 * decrypted bytes until close drops the stream and closes the upstream. The Uri and response
 * headers come straight from the upstream.
 */
package unnamed;

import android.net.Uri;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// Reads AES/CBC encrypted data from an upstream source and decrypts it.
public class AesDecryptingDataSource implements DataSource {
    /**
     * Set by a successful open and cleared by close; close uses it to tell whether the upstream
     * needs closing.
     */
    public CipherInputStream cipherInputStream;

    public final DataSource upstream;
    public final byte[] encryptionKey;
    public final byte[] encryptionIv;

    public AesDecryptingDataSource(
            DataSource upstream, byte[] encryptionKey, byte[] encryptionIv) {
        this.upstream = upstream;
        this.encryptionKey = encryptionKey;
        this.encryptionIv = encryptionIv;
    }

    @Override
    public final void addTransferListener(TransferListener transferListener) {
        Assertions.checkNotNull(transferListener);
        upstream.addTransferListener(transferListener);
    }

    @Override
    public final long open(DataSpec dataSpec) throws IOException {
        Cipher cipher;
        try {
            cipher = createCipher();
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            // A missing algorithm or padding is logged, and open returns 0 without touching the
            // upstream or cipherInputStream.
            Logs.log(e);
            return 0;
        }
        try {
            cipher.init(
                    Cipher.DECRYPT_MODE,
                    new SecretKeySpec(encryptionKey, "AES"),
                    new IvParameterSpec(encryptionIv));
        } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
            // A key or IV of unusable length lands here, with the same result of 0.
            Logs.log(e);
            return 0;
        }

        DataSourceInputStream inputStream = new DataSourceInputStream(upstream, dataSpec);
        cipherInputStream = new CipherInputStream(inputStream, cipher);
        inputStream.open();
        return -1; // The length of the decrypted data is unknown.
    }

    @Override
    public final int read(byte[] buffer, int offset, int readLength) throws IOException {
        Assertions.checkNotNull(cipherInputStream);
        int read = cipherInputStream.read(buffer, offset, readLength);
        // Any negative count from the cipher stream, its end-of-stream signal, is reported as -1.
        if (read < 0) {
            return -1;
        }
        return read;
    }

    @Override
    public final Uri getUri() {
        return upstream.getUri();
    }

    @Override
    public final Map getResponseHeaders() {
        return upstream.getResponseHeaders();
    }

    @Override
    public void close()
            throws DataSourceErrors.SourceException,
            DataSpecErrors.SpecException,
            CryptoException,
            ExtractorErrors.ExtractorException,
            ParserErrors.ParserException,
            PlaybackErrors.PlaybackException {
        if (cipherInputStream != null) {
            // Cleared before upstream.close, so a second close does nothing even if the first
            // upstream close threw.
            cipherInputStream = null;
            upstream.close();
        }
    }

    public Cipher createCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        // Not final, so a subclass can supply a different cipher.
        return Cipher.getInstance("AES/CBC/PKCS7Padding");
    }
}
