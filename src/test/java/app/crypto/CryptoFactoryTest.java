package app.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.elnoren.android.crypto.Ciphertext;
import com.elnoren.android.crypto.Plaintext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

@RunWith(RobolectricTestRunner.class)
public class CryptoFactoryTest {

    private static final byte[] AES_KEY = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);

    @Test
    public void aesRoundTripThroughBase64AndHex() throws Exception {
        Ciphertext ciphertext = CryptoFactory.aesEncryptor(AES_KEY).encrypt(new Plaintext("课程 course"));
        assertFalse(new String(ciphertext.getBytes(), StandardCharsets.UTF_8).contains("course"));

        // As stored or sent: Base64 text, or hex text, read back into a Ciphertext.
        Ciphertext fromBase64 = Ciphertext.create_base64(ciphertext.getBytes_Base64());
        Ciphertext fromHex = Ciphertext.create_Hex(ciphertext.getBytes_Hex());
        assertArrayEquals(ciphertext.getBytes(), fromHex.getBytes());

        assertEquals("课程 course", CryptoFactory.aesDecryptor(AES_KEY).decrypt(fromBase64).getBytesString());
    }

    @Test
    public void desCbcAndRsaRoundTrip() throws Exception {
        byte[] key = "k3y-8byt".getBytes(StandardCharsets.UTF_8);
        byte[] iv = "iv-8byte".getBytes(StandardCharsets.UTF_8);
        Ciphertext des = CryptoFactory.desCbcEncryptor(key, iv).encrypt(new Plaintext("des text"));
        assertEquals("des text", CryptoFactory.desCbcDecryptor(key, iv).decrypt(des).getBytesString());

        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Ciphertext rsa = CryptoFactory.rsaEncryptor(new RsaPublicKeyHolder(pair.getPublic())).encrypt(new Plaintext("rsa text"));
        assertEquals("rsa text", CryptoFactory.rsaDecryptor(new RsaPrivateKeyHolder(pair.getPrivate())).decrypt(rsa).getBytesString());
    }

    @Test
    public void decryptWithWrongKeyFails() throws Exception {
        Ciphertext ciphertext = CryptoFactory.aesEncryptor(AES_KEY).encrypt(new Plaintext("secret"));
        byte[] wrongKey = "fedcba9876543210".getBytes(StandardCharsets.UTF_8);
        try {
            Plaintext plaintext = CryptoFactory.aesDecryptor(wrongKey).decrypt(ciphertext);
            // Padding can pass by chance; the text then still differs.
            assertFalse("secret".equals(plaintext.getBytesString()));
        } catch (Exception expected) {
            // BadPaddingException is the usual outcome.
        }
    }

    @Test
    public void malformedHexIsRejected() {
        try {
            Ciphertext.create_Hex("abc");
            fail("odd length accepted");
        } catch (IllegalArgumentException expected) {
        }
        try {
            Ciphertext.create_Hex("zz");
            fail("non-hex accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
