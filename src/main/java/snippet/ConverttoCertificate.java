/*
 * Decodes a fixed Base64 string into raw bytes and writes them unchanged to a fixed file path,
 * reporting the outcome on standard output. All the work happens in main in one pass: decode,
 * open, write, close, then print Success. Any exception on that path skips the remaining steps,
 * prints Failure and its stack trace, and ends main normally.
 */
package snippet;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.codec.binary.Base64;

public class ConverttoCertificate {

	public static void main(String[] args)
	{
		// Base64 text whose decoded bytes are written exactly as decoded; the file holds only the
		// decoded bytes, with no Base64 text.
		String inputdata = "MIIFnzCCA4egAwIBAgIDAINQMA0GCSqGSIb3DQEBCwUAMIGIMSkwJwYDVQQDEyBlTXVkaHJhIEdlbmVyYWwgQ2xhc3MgSXNzdWluZyBDQTEzMDEGA1UECxMqUmVjb2duaXplZCBGb3JlaWduIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MSYwJAYDVQQKEx1lTXVkaHJhIENvbnN1bWVyIFNlcnZpY2VzIEx0ZDAeFw0xMzAxMTkxMTAxNDNaFw0xNTAxMTkxMTAxNDNaMIHLMQswCQYDVQQGEwJNVTERMA8GA1UECgwIUGVyc29uYWwxIDAeBgNVBAsMF1N0YXRlIEJhbmsgb2YgTWF1cml0aXVzMREwDwYDVQQRDAg3NDJDVTAwMTEUMBIGA1UECAwLQmxhY2sgUml2ZXIxSTBHBgNVBAUTQDY2MTJFNEYyNDU1RTE2Mjc3NTM1MDBCMTExQkVGMTA5NTJDOTYxMjY0QThCMzA1N0M3QkRDNTczNjlFNDc3NkQxEzARBgNVBAMMClNhaSBQcmFzYWQwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDYFvM6NSd3qsiEra+/NoHpdFEYdaWX3PWscyugeQ4C3icYHx/3AwVLQDG/KVeia+vTVZ0l6LZ6WIhP+zqypXywYaLU+tvC/jY47FjkdzwQYD4EgJwnoUYm4ByeELcrIqUt2VG5pxecm8rNXmIuXO1KGYGfmj5ru9j/XY294usaqnY0bquef/eroVp2jC/tJAgx1c++714SdWJbkz7Bfc2IBd+0j6aeJuPE3A3MBdYujU+G8oRXYHldNUpU1SPYupm3NyvDahOwhccU1KT4ZlV9/DNlkrnSUZgPIprcCpF6BPsneXXguPddvlhlhba2Ikb1uA1sP0fwiHn3T+66LXEnAgMBAAGjgcwwgckwHQYDVR0lBBYwFAYIKwYBBQUHAwQGCCsGAQUFBwMCMB0GA1UdDgQWBBQCq7afTO5VLXhsGJYaBuGZI3D6kDAnBgNVHREEIDAegRxrZXNoYXZhLm5hZ2FyYWp1QGVtdWRocmEuY29tMBMGA1UdIwQMMAqACEOaUM72a6x8MDsGCCsGAQUFBwEBBC8wLTArBggrBgEFBQcwAoYfaHR0cDovL3d3dy5lLW11ZGhyYS5jb20vdGVzdGFpYTAOBgNVHQ8BAf8EBAMCBaAwDQYJKoZIhvcNAQELBQADggIBAJJD40ZYH/jWVwjhbkU10wr0LaDX4xP3O4IQ9aDMW2ByxP8B0ru8e+J5BG17ou50E5Qknh1B0Hh8nifNfYr05fcs9azXVn8aWVOYbqCIVPJird+Ejbfy/sTZEjWq7NR7pYpqRQCv+FS0tINNzMNzxK5hUjCMm7Xc6HRWbNt8nwIQ0q19BsYjthczKvTEt+GclYIUN/X3WmBZ+Uc2gCUvsUKpAt0b0JSl+y43qyY5uVb6jN2Gjqw9A00AvFclCeI6SghB3+mUs8buaGPATpiscbNqMOzx7h5mV04A+TfyYp41Z38h0Naz4d5iec9ZCdtIWgaNa2In/7BGBPi0B+EFG4EtcrtBXD8lzuuIuAZEfvWkQwlv17Or2znGXm2q1KOGAZ5UfCnzutHnAzEpwBcbcC3Ivybdd+900KXijEftgal+/aBk2rrHnsdNYSUxlnFuBaG1p2z32T+NkzLtUbRpjdAJYuaz/+p06SSgHCUA74lPJXtPYoe8huqvOm1a9MB22r8U/tYgiBcT7C+oyZAEDbGuC2F7Uahe1zrNwM+wqa3aMRKzsPkDVH/qZt5ex/vKXku3sYJdo0J2/vrjX0QzAgyqfSOtUjt4QOD/3B1uaq9Q6z5wyJnpd2BYCHADlcj7uoQEiNnacVuzN3Vi5KHmOlF1/WL+kO2N3ZckdiGmQgI/";
		// An absolute path with a drive letter; if its directory does not exist, opening the
		// stream throws and control goes to the catch.
		String outputFileName = "D:/test.cer";
		byte[] certData = null;
		try {
			certData = Base64.decodeBase64(inputdata);
			File file = new File(outputFileName);
			// Opening creates the file or truncates an existing one, so a second run overwrites
			// the earlier output.
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(certData);
			fos.close();
			// Printed only after write and close have both returned without throwing.
			System.out.println("Success");
		} catch (Exception ex) {
			// Covers failures from decoding, opening, writing or closing alike; the message does
			// not say which step failed.
			System.out.println("Failure");
			ex.printStackTrace();
		}
	}
}
