package emas.sign;

import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Builds a CMS (PKCS#7) SignedData, SHA256withRSA, over the bytes of tbs.
 */
public class PKCS7Sign1 {

    /**
     * The content is carried inside when signType is true, detached when false. The key's provider
     * is registered for the call (and removed only when this call added it), and JCA picks the
     * signature provider that takes the key.
     */
    public byte[] generatePKCS7(String alias, PrivateKey privateKey, String tbs, X509Certificate certificate,
            Certificate[] certificateChain, Provider provider, boolean signType) throws Exception {
        // addProvider returns -1 when a provider of that name is already installed. That one is
        // then left in place, so a provider installed by others survives the call.
        int added = Security.addProvider(provider);
        try {
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(privateKey), certificate));
            // The given chain goes into the SignedData with the signer's certificate.
            generator.addCertificates(new JcaCertStore(Arrays.asList(certificateChain)));
            // getBytes uses the platform's default charset, so the signed bytes of non-ASCII text
            // depend on the machine. A detached signature verifies only against those same bytes.
            return generator.generate(new CMSProcessableByteArray(tbs.getBytes()), signType).getEncoded();
        } finally {
            if (added != -1) {
                Security.removeProvider(provider.getName());
            }
        }
    }
}
