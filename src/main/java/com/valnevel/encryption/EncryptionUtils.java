/*
 * Provides password-based AES-CBC encryption, hybrid RSA-plus-AES encryption and PEM key loading.
 * In the password path, a random 8-byte salt and the password go through EVP_BytesToKey, which
 * builds a 32-byte key and a 16-byte IV from chained SHA-1 digests; the output is header, then
 * salt, then ciphertext, and decrypt re-derives the key from the stored salt. In the hybrid path,
 * a random AES key and IV come from getKeysFromPassword, the key is wrapped with RSA PKCS#1, and
 * the output is header, 4-byte big-endian wrapped-key length, wrapped key, IV, ciphertext.
 * isEncrypted recognises either header.
 */
package com.valnevel.encryption;

import android.util.Base64;
import android.util.Pair;

import com.renreria.ink.willformat.FileUtils;
import com.renreria.signature.sdk.exception.SignatureSDKException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.asn1.pkcs.PrivateKeyInfo;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.openssl.PEMKeyPair;
import org.spongycastle.openssl.PEMParser;
import org.spongycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.spongycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.spongycastle.operator.InputDecryptorProvider;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.spongycastle.pkcs.PKCSException;

public class EncryptionUtils {

	/**
	 * Divided by Byte.SIZE, this gives the 32-byte AES key length passed to EVP_BytesToKey.
	 */
	private final static int KEY_SIZE_BITS = 256;
	/**
	 * With the value 1, the rehash loop inside EVP_BytesToKey never runs.
	 */
	private final static int ITERATIONS = 1;

	// RSA
	private static final String RSA_HEADER = "wgssRSA_";
	// AES
	private static final String AES_HEADER = "wgssAES_";

	/**
	 * Must match the fixed length of 8 that EVP_BytesToKey reads from the salt.
	 */
	private static final int SALT_SIZE = 8;
	private final static int INDEX_KEY = 0;
	private final static int INDEX_IV = 1;

	/**
	 * Both headers have eight ASCII characters, so this offset, taken from the RSA header, also
	 * places the salt directly after the AES header. The ciphertext therefore starts at byte 16.
	 */
	private final static int SALT_OFFSET = RSA_HEADER.getBytes().length;
	private final static int CIPHERTEXT_OFFSET = SALT_OFFSET + SALT_SIZE;

	/**
	 * Each round digests the previous block (from round 1 on), then the data, then 8 salt bytes.
	 * The round's bytes fill the key first and then the IV. With SHA-1's 20-byte output, a 32-byte
	 * key and a 16-byte IV: round 0 fills key[0..19]; round 1 fills key[20..31] and iv[0..7];
	 * round 2 fills iv[8..15].
	 */
	private static byte[][] EVP_BytesToKey(int keySize, int ivSize, MessageDigest md,
	                                       byte[] salt, byte [] data, int iterations) {
		byte[][] both = new byte[2][];
		byte[] key = new byte[keySize];
		byte[] iv = new byte[ivSize];
		both[INDEX_KEY] = key;
		both[INDEX_IV] = iv;
		// Data is null when the password is null (no password)
		if (data == null) {
			return both;
		}

		byte[] block = null;
		int i = 0;
		int keyIndex = 0;
		int ivIndex = 0;

		while (true) {
			md.reset();
			if (i > 0) {
				md.update(block);
			}
			md.update(data);
			if (salt != null) {
				// Exactly 8 salt bytes are read, so a non-null salt shorter than 8 makes update
				// throw.
				md.update(salt, 0, 8);
			}
			block = md.digest();
			for (int j = 1; j < iterations; j++) {
				md.reset();
				md.update(block);
				block = md.digest();
			}

			int index = 0;
			if (keySize > 0) {
				while (true) {
					if (keySize == 0) {
						break;
					}
					if (index == block.length) {
						break;
					}
					key[keyIndex] = block[index];
					keySize--;
					index++;
					keyIndex++;
				}
			}

			// The IV takes only the bytes of the current block that the key left over; if the key
			// used the whole block, the IV waits for the next round.
			if (ivSize > 0 && index != block.length) {
				while (true) {
					if (ivSize == 0) {
						break;
					}
					if (index == block.length) {
						break;
					}
					iv[ivIndex] = block[index];
					ivSize--;
					index++;
					ivIndex++;
				}
			}

			// The loop ends only after both arrays are full; otherwise i grows, so the next round
			// chains on the previous block.
			if (keySize == 0 && ivSize == 0) {
				break;
			}
			i++;
		}

		// Best practice to reset in memory data (especially in mobile environments)
		for (i = 0; i < block.length; ++i) {
			block[i] = 0;
		}
		return both;
	}

	/**
	 * The result has end - start bytes. An end past the array's length throws
	 * ArrayIndexOutOfBoundsException, and end < start throws NegativeArraySizeException.
	 */
	private static byte[] copyOfRange(byte[] original, int start, int end) {
		int resultLength = end - start;
		byte[] result = new byte[resultLength];
		for (int i = 0; i < resultLength; i++) {
			result[i] = original[start + i];
		}
		return result;
	}

	/**
	 * Symmetric Decryption
	 */
	public static byte[] decrypt(byte[] datain, String password)
			throws NoSuchPaddingException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			UnsupportedEncodingException {

		// Bytes 8 to 15 are the salt and everything after byte 16 is ciphertext; the header bytes
		// are skipped without being compared. Input shorter than 16 bytes throws in copyOfRange.
		byte[] saltBytes = copyOfRange(datain, SALT_OFFSET, CIPHERTEXT_OFFSET);
		byte[] ciphertextBytes = copyOfRange(datain, CIPHERTEXT_OFFSET, datain.length);

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		SecretKeySpec key = null;
		IvParameterSpec iv = null;

		MessageDigest md5 = MessageDigest.getInstance("SHA1");

		// The parameters are identical to those in encrypt, so the same password and stored salt
		// reproduce the same key and IV.
		final byte[][] keyAndIV = EVP_BytesToKey(
				KEY_SIZE_BITS / Byte.SIZE,
				cipher.getBlockSize(),
				md5,
				saltBytes,
				password.getBytes("ASCII"),
				ITERATIONS);

		key = new SecretKeySpec(keyAndIV[INDEX_KEY], "AES");
		iv = new IvParameterSpec(keyAndIV[INDEX_IV]);

		cipher.init(Cipher.DECRYPT_MODE, key, iv);
		// A wrong password usually surfaces here as BadPaddingException from the PKCS5 padding
		// check.
		return cipher.doFinal(ciphertextBytes);
	}

	/**
	 * Derives an AES key and IV from the password using a random salt
	 */
	public static Pair<SecretKeySpec, IvParameterSpec> getKeysFromPassword(String password)
			throws NoSuchPaddingException, NoSuchAlgorithmException, UnsupportedEncodingException {
		SecretKeySpec key;
		IvParameterSpec iv;

		// The cipher is created only to obtain the AES block size of 16 for the IV length.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

		MessageDigest md5 = MessageDigest.getInstance("SHA1");
		byte[] saltBytes = new byte[SALT_SIZE];

		// RNG
		SecureRandom random = new SecureRandom();

		// Random salt
		random.nextBytes(saltBytes);

		// The salt is not returned, so the pair works as a fresh random key and cannot be
		// re-derived from the password later.
		final byte[][] keyAndIV = EVP_BytesToKey(
				KEY_SIZE_BITS / Byte.SIZE,
				cipher.getBlockSize(),
				md5,
				saltBytes,
				password.getBytes("ASCII"),
				ITERATIONS);

		key = new SecretKeySpec(keyAndIV[INDEX_KEY], "AES");
		iv = new IvParameterSpec(keyAndIV[INDEX_IV]);

		return new Pair<>(key, iv);
	}

	/**
	 * Symmetric Encryption
	 */
	public static byte[] encrypt(byte[] datain, String password)
			throws NoSuchPaddingException, NoSuchAlgorithmException,
			UnsupportedEncodingException, InvalidAlgorithmParameterException,
			InvalidKeyException, BadPaddingException,
			IllegalBlockSizeException {

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		SecretKeySpec key = null;
		IvParameterSpec iv = null;

		MessageDigest md5 = MessageDigest.getInstance("SHA1");
		byte[] saltBytes = new byte[SALT_SIZE];

		// RNG
		SecureRandom r = new SecureRandom();

		// Random salt
		r.nextBytes(saltBytes);

		final byte[][] keyAndIV = EVP_BytesToKey(
				KEY_SIZE_BITS / Byte.SIZE,
				cipher.getBlockSize(),
				md5,
				saltBytes,
				password.getBytes("ASCII"),
				ITERATIONS);

		key = new SecretKeySpec(keyAndIV[INDEX_KEY], "AES");
		iv = new IvParameterSpec(keyAndIV[INDEX_IV]);

		// Encrypt
		cipher.init(Cipher.ENCRYPT_MODE, key, iv);
		byte[] results = cipher.doFinal(datain);

		// The output size is 16 plus the ciphertext length, e.g. 20 bytes of input pad to 32 bytes
		// of ciphertext, giving 48 bytes.
		byte[] out = new byte[CIPHERTEXT_OFFSET + results.length];

		// Add the signature to the encrypted file
		System.arraycopy(AES_HEADER.getBytes(), 0, out, 0, AES_HEADER.getBytes().length);
		// Add the salt after the signature
		System.arraycopy(saltBytes, 0, out, SALT_OFFSET, saltBytes.length);
		// Add the encrypted data after the salt
		System.arraycopy(results, 0, out, CIPHERTEXT_OFFSET, results.length);
		return out;
	}

	/**
	 * Asymmetric Decryption
	 */
	public static byte[] decrypt(byte data[], PrivateKey key) throws
			IOException, OperatorCreationException, PKCSException,
			NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
			BadPaddingException, IllegalBlockSizeException,
			InvalidAlgorithmParameterException, SignatureSDKException {

		// The minimum size is the header plus the 4 length bytes; anything shorter is rejected
		// before any parsing.
		if (data.length < RSA_HEADER.getBytes().length + 4) {
			throw new SignatureSDKException("Invalid encrypted data");
		}
		if (!RSA_HEADER.equals(new String(copyOfRange(data, 0, RSA_HEADER.getBytes().length)))) {
			throw new SignatureSDKException("Invalid encrypted data");
		}
		int off = RSA_HEADER.getBytes().length;
		byte[] encKeyLengthBytes = copyOfRange(data, off, off + 4);
		// Big-endian length of the encrypted AES key
		int encKeyLength = ((encKeyLengthBytes[0] & 0xFF) << 24) | ((encKeyLengthBytes[1] & 0xFF) << 16)
				| ((encKeyLengthBytes[2] & 0xFF) << 8) | (encKeyLengthBytes[3] & 0xFF);
		off += 4;
		// This check covers only the wrapped key; if fewer than 16 IV bytes follow, copyOfRange
		// throws instead.
		if (data.length < off + encKeyLength) {
			throw new SignatureSDKException("Invalid encrypted data");
		}
		byte[] encryptedKey = copyOfRange(data, off, off + encKeyLength);

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);

		off += encKeyLength;
		// The AES IV is 16 bytes long
		byte[] iv = copyOfRange(data, off, off + 16);
		off += 16;
		byte[] encryptedData = copyOfRange(data, off, data.length);

		// RSA unwraps the 32-byte AES key, and the cipher variable is then reused for the AES
		// stage.
		byte[] aesKey = cipher.doFinal(encryptedKey);
		SecretKeySpec sk = new SecretKeySpec(aesKey, "AES");
		IvParameterSpec ivSpec = new IvParameterSpec(iv);

		// Decrypt the source file.
		cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, sk, ivSpec);
		return cipher.doFinal(encryptedData);
	}

	/**
	 * Asymmetric Encryption
	 */
	public static byte[] encrypt(byte data[], PublicKey key) throws
			NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException,
			InvalidKeyException, BadPaddingException, IllegalBlockSizeException,
			IOException, InvalidAlgorithmParameterException {

		// The 256 random bytes become a throwaway password; getKeysFromPassword adds its own
		// random salt to derive the AES key and IV.
		SecureRandom random = new SecureRandom();
		byte[] rb = new byte[256];
		random.nextBytes(rb);

		Pair<SecretKeySpec, IvParameterSpec> keys = EncryptionUtils.getKeysFromPassword(new String(rb));

		//Encrypt AES key using the supplied public key.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// Only the AES key is RSA-wrapped; the IV is written in plain form after it, where decrypt
		// expects 16 bytes.
		byte[] encryptedAESKey = cipher.doFinal(keys.first.getEncoded());

		//Encrypt the data with the AES key.
		cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keys.first, keys.second);

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		output.write(RSA_HEADER.getBytes());
		// A 4-byte big-endian length prefix, which decrypt decodes byte by byte to find where the
		// wrapped key ends.
		output.write(ByteBuffer.allocate(Integer.SIZE / Byte.SIZE).order(ByteOrder.BIG_ENDIAN).putInt(encryptedAESKey.length).array());
		output.write(encryptedAESKey);
		output.write(keys.second.getIV());
		output.write(cipher.doFinal(data));
		output.close();
		return output.toByteArray();
	}

	/**
	 * Retrieve private key from string
	 *
	 * @param privateKeyPEM The string that contains the RSA private key PEM format data.
	 * @param passKey       Optional password needed when the RSA provided private key is encrypted.
	 * @return Return a PrivateKey object.
	 */
	public static PrivateKey getPrivateKey(String privateKeyPEM, String passKey) throws PKCSException,
			OperatorCreationException, IOException {
		PrivateKey pk;
		// try-with-resources closes the reader after parsing, because the Reader-based overload
		// does not close it.
		try (Reader stringReader = new StringReader(privateKeyPEM)) {
			pk = getPrivateKey(stringReader, passKey);
		}
		return pk;
	}

	/**
	 * Retrieve private key from file
	 */
	public static PrivateKey getPrivateKey(File file, String passKey) throws PKCSException
			, OperatorCreationException, IOException {

		PrivateKey pk;
		try (Reader fileReader = new FileReader(file)) {
			pk = getPrivateKey(fileReader, passKey);
		}
		return pk;
	}

	/**
	 * Retrieve public key from string
	 */
	public static PublicKey getPublicKey(String publicKeyPEM) throws NoSuchAlgorithmException, InvalidKeySpecException {
		// Strips the BEGIN and END armour lines; the Base64 body left over decodes to an X.509
		// SubjectPublicKeyInfo, which is parsed as an RSA key.
		publicKeyPEM = publicKeyPEM.replaceAll("(-+BEGIN PUBLIC KEY-+\\r?\\n|-+END PUBLIC KEY-+\\r?\\n?)", "");
		byte[] pkBytes = Base64.decode(publicKeyPEM, Base64.DEFAULT);

		X509EncodedKeySpec spec = new X509EncodedKeySpec(pkBytes);
		KeyFactory kf = KeyFactory.getInstance("RSA");
		return kf.generatePublic(spec);
	}

	/**
	 * Retrieve public key from file
	 */
	public static PublicKey getPublicKey(File file) throws IOException, InvalidKeySpecException,
			NoSuchAlgorithmException {
		// The whole file is read and decoded with the platform charset before being handed to the
		// string overload.
		byte[] certBytes = FileUtils.readFile(file);
		return getPublicKey(new String(certBytes));
	}

	/**
	 * Handles three PEM shapes: encrypted PKCS#8, plain PKCS#8 and a traditional key pair. Any
	 * other object, or null at end of input, returns null. addProvider has no effect once a
	 * provider of that name is installed, so calling this repeatedly does not register the
	 * provider twice.
	 */
	private static PrivateKey getPrivateKey(Reader reader, String passKey)
			throws IOException, OperatorCreationException, PKCSException {
		//Add the BouncyCastle Provider
		Security.addProvider(new BouncyCastleProvider());
		JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider("BC");

		//Create a PEM parser
		PEMParser pemParser = new PEMParser(reader);
		PrivateKey pk = null;
		Object pemContent = pemParser.readObject();

		if (pemContent instanceof PKCS8EncryptedPrivateKeyInfo) {
			//With a passkey to decrypt the key
			PKCS8EncryptedPrivateKeyInfo epki = (PKCS8EncryptedPrivateKeyInfo) pemContent;

			// A null passKey reaches the decryptor builder as a null char array.
			char[] passCode = null;
			if (passKey != null) {
				passCode = passKey.toCharArray();
			}
			InputDecryptorProvider inputProv = new JceOpenSSLPKCS8DecryptorProviderBuilder().build(passCode);

			PrivateKeyInfo pkInfo = epki.decryptPrivateKeyInfo(inputProv);

			pk = converter.getPrivateKey(pkInfo);
		} else if (pemContent instanceof PrivateKeyInfo) {
			//No passkey provided to decrypt the PEM
			PrivateKeyInfo inputProv = (PrivateKeyInfo) pemContent;
			pk = converter.getPrivateKey(inputProv);
		} else if (pemContent instanceof PEMKeyPair) {
			//Traditional key pair format, no passkey needed
			pk = converter.getKeyPair((PEMKeyPair) pemContent).getPrivate();
		}

		//Returns the private key
		return pk;
	}

	/**
	 * Check if data is in proprietary format
	 */
	public static boolean isEncrypted(byte data[]) {
		// Compares the first eight bytes against both headers; data shorter than that throws in
		// copyOfRange.
		String header = new String(copyOfRange(data, 0, Math.max(RSA_HEADER.getBytes().length, AES_HEADER.getBytes().length)));

		return (RSA_HEADER.equals(header) || AES_HEADER.equals(header));
	}
}
