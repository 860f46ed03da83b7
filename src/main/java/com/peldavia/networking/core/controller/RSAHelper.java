/*
 * Decodes a Base64 X.509 RSA public key into a static field that all instances share, and encrypts
 * bytes with raw RSA. getPubKey returns null until loadPubKey has run. encrypt uses whichever key
 * it is passed, not necessarily the stored one.
 */
package com.peldavia.networking.core.controller;

import com.peldavia.common.utils.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAHelper {

	private static PublicKey pubKey;

	public static synchronized PublicKey getPubKey() {
		return pubKey;
	}

	public void loadPubKey(String pubKeyString) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {	
        byte[] decoded = Base64.decode(pubKeyString);
        X509EncodedKeySpec x509 = new X509EncodedKeySpec(decoded);
        pubKey =  KeyFactory.getInstance("RSA").generatePublic(x509);
	}

	// pubKey used to encrypt:
	public byte[] encrypt(byte[] bytes, PublicKey pubKey) throws GeneralSecurityException {	
		
		// With no padding the bytes are encrypted as given, so the input must fit within the key's
		// modulus length.
		Cipher cipher = Cipher.getInstance("RSA/ECB/NOPADDING");	
		cipher.init(Cipher.ENCRYPT_MODE, pubKey);	
		return cipher.doFinal(bytes);
	}
}
