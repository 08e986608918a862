/*
 * Gathers one alias's certificate, certificate chain and keystore provider from a loaded KeyStore
 * at construction, while the private and public keys are supplied later through setters. isReady
 * reports whether the private key, certificate, chain and provider are all present; the public key
 * is not checked. Asymmetric.decrypt reads the private key and provider from here.
 */
package emas.sign;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KeystoreEntry {

    private String alias = null;
    private PrivateKey privateKey = null;
    private PublicKey publicKey = null;
    private X509Certificate certificate = null;
    private Certificate[] certificateChain = null;
    private Provider provider = null;
  
    public KeystoreEntry(KeyStore loadedKeystore, String alias) {
        this.alias = alias;
        try {
            // getCertificate returns null for an unknown alias, which leaves isReady false.
            certificate = (X509Certificate) loadedKeystore.getCertificate(alias);
            certificateChain = loadedKeystore.getCertificateChain(alias);
            provider = loadedKeystore.getProvider();
            
        } catch (KeyStoreException ex) {
            // A KeyStoreException, such as one from a keystore that was never loaded, is logged,
            // and any field not yet read stays null.
            Logger.getLogger(KeystoreEntry.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public String getAlias() {
        return alias;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public Certificate[] getCertificateChain() {
        return certificateChain;
    }

    public Provider getProvider() {
        return provider;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    public boolean isReady() {
        return (privateKey != null && certificate != null && certificateChain != null && provider != null);
    }
 
    public void setPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }
    }
