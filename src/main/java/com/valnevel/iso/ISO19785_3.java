/*
 * Builds and parses BIR XML records. write fills an Exporter through ISO19794_7, Base64-encodes
 * its bytes into the BDB element and stamps two UTC dates: now for BIRInfo, and the signing time
 * from the stream store for BDBInfo. read walks a pull parser with one recursive-descent reader
 * per element. Each reader starts on its start tag and must finish on its matching end tag so the
 * caller's loop resumes correctly; unknown elements are skipped by readGeneric.
 */
package com.valnevel.iso;

import android.util.Base64;
import android.util.Xml;

import com.valnevel.iso.xml.BDBInfoType;
import com.valnevel.iso.xml.BIRInfoType;
import com.valnevel.iso.xml.BIRType;
import com.valnevel.iso.xml.QualityType;
import com.valnevel.iso.xml.RegistryIDType;
import com.valnevel.iso.xml.SBInfoType;
import com.valnevel.iso.xml.VersionType;
import com.valnevel.sd.stream.TimeStream;
import com.valnevel.ut.Exporter;
import com.valnevel.ut.StreamId;
import com.valnevel.ut.StreamStore;

import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ISO19785_3 {
	
	public static String write(StreamStore ss) throws ParseException{
		Exporter exporter = new Exporter();	
		
		// Must run first: the BDB text at the end of the document comes from what this call writes
		// into exporter.
		ISO19794_7.write(ss, exporter);
		
		String now = iso8601UTC(new Date());
		// Empty when the store has no signing-time stream, which yields an empty CreationDate
		// element.
		String last = encodeCreationDate(ss);
		String s;
		String sd;
			
		// Fixed header: the versions and Integrity false are constant, and only the two dates and
		// the BDB vary per call.
		s  = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + 
				"<BIR xmlns=\"http://standards.iso.org/iso-iec/19785/-3/ed-2/\">\n" + 
				"<!-- {iso registration-authority cbeff(19785) biometric-organization(0) jtc1-sc37(257) patron-format(1) xml-full(7)} -->\n" + 
				"<!-- <OBJECT_IDENTIFIER>1.1.19785.0.257.1.7</OBJECT_IDENTIFIER> -->\n" +
				"<Version><Major>2</Major><Minor>0</Minor></Version>\n" + 
				"<CBEFFVersion><Major>2</Major><Minor>0</Minor></CBEFFVersion>\n" + 
				"<BIRInfo>\n" + 
				"<Creator>ValneVel Signature SDK for Android - 2.2</Creator>\n" + 
				"<Integrity>false</Integrity>\n";

		// BIRInfo carries the time the record is built, BDBInfo the time the signature was
		// captured.
		s += "<CreationDate>" + now + "</CreationDate>\n";
		sd = "</BIRInfo>\n<BDBInfo>\n<CreationDate>" + last + "</CreationDate>\n";
		
		s += sd;

		s += "<Type>SignatureSign</Type>\n" + 
				"</BDBInfo>\n" + 
				"<BDB>" + encode(exporter) + "</BDB>\n</BIR>\n";
		return s;
	}
			
	/**
	 * Inverse of iso8601UTC that accepts only the literal-Z pattern, so "1970-01-01T00:00:00Z"
	 * parses to epoch 0; other forms throw java.text.ParseException, not this package's
	 * ParseException.
	 */
	public static Date getISO8601UTCDate(String x) throws java.text.ParseException{
		TimeZone tz = TimeZone.getTimeZone("UTC");
		// A new SimpleDateFormat is made per call because instances hold mutable state and are not
		// thread-safe.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		df.setTimeZone(tz);
		return df.parse(x);
	}
	
	private static String iso8601UTC(Date date){
		TimeZone tz = TimeZone.getTimeZone("UTC");
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		df.setTimeZone(tz);
		return df.format(date);
	}
	
	private static String encodeCreationDate(StreamStore ss){
		TimeStream time = ss.getStream(StreamId.StreamId_sd_When, TimeStream.class);
		if(time != null){
			// Converts local seconds to UTC by subtracting the offset times 60, then to
			// milliseconds for Date: local time 3600 with offset 60 gives 0,
			// "1970-01-01T00:00:00Z".
			long mpsTime = time.getLocalTime() - (((long)time.getOffset()) * 60);
			return iso8601UTC(new Date(mpsTime * 1000));
		} else {
			return "";
		}
	}
	
	private static String encode(Exporter exporter) {
		int size = exporter.m_vector.size();
		byte[] b = new byte[size]; 
		
		// byteValue keeps only the low 8 bits of each stored value; NO_WRAP keeps the Base64 on
		// one line inside the BDB element.
		for(int i = 0; i < size; i++)
			b[i] = exporter.m_vector.get(i).byteValue();
		
		return Base64.encodeToString(b, Base64.NO_WRAP);
	}

	public static BIRType read(String birTxt) throws XmlPullParserException, IOException{
		XmlPullParser parser = Xml.newPullParser();
		// With namespaces off, the xmlns attribute is ignored and require() matches plain names
		// against the empty namespace.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(new StringReader(birTxt));
		// Moves to the root start tag; readBIR then requires it to be BIR.
		parser.nextTag();		
		return readBIR(parser);
	}

	private static BIRType readBIR(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		BIRType birType = new BIRType();
		parser.require(XmlPullParser.START_TAG, "", "BIR");
		// Stops at the first END_TAG reached directly by next(). That is BIR's own end tag only
		// because every branch consumes its child through the child's end tag; text between
		// children is skipped.
		while (parser.next() != XmlPullParser.END_TAG) {
		    if (parser.getEventType() != XmlPullParser.START_TAG) {
		        continue;
		    }
		    String name = parser.getName();

		    if("Version".equals(name)){
		    	readVersion(parser, birType);
		    } else if("CBEFFVersion".equals(name)){
		    	readCBEFFVersion(parser, birType);
		    } else if("BIRInfo".equals(name)){
		    	readBIRInfo(parser, birType);
		    } else if("BDBInfo".equals(name)){
		    	readBDBInfo(parser, birType);
		    } else if("SBInfo".equals(name)){
		    	readSBInfo(parser, birType);
		    } else if("BIR".equals(name)){
		    	// Nested BIR elements recurse into a new BIRType; the list is created on the first
		    	// one and keeps document order.
		    	List<BIRType> birs = birType.getBIR();
		    	if(birs == null){
		    		birs = new ArrayList<BIRType>();
		    		birType.setBIR(birs);
		    	}
		    	birs.add(readBIR(parser));
		    } else if("BDB".equals(name)){
		    	birType.setBDB(readText(parser));
		    } else if("SB".equals(name)){
		    	birType.setSB(readText(parser));
		    }
		}
		return birType;
	}

	private static void readVersion(XmlPullParser parser, BIRType birType) throws IOException, XmlPullParserException{
		VersionType version = new VersionType();
		parser.require(XmlPullParser.START_TAG, "", "Version");
		while (parser.next() != XmlPullParser.END_TAG) {
		    if (parser.getEventType() != XmlPullParser.START_TAG) {
		        continue;
		    }
		    String name = parser.getName();
		    if("Major".equals(name)){
		    	// A parse failure is printed and leaves Major unset. Parsing continues because
		    	// readText has already moved to the end tag before parseInt runs; Minor below
		    	// behaves the same.
		    	try {
					version.setMajor(Integer.parseInt(readText(parser)));
				} catch (Exception e) {
					e.printStackTrace();
				}
		    } else if("Minor".equals(name)){
		    	try {
		    		version.setMinor(Integer.parseInt(readText(parser)));
				} catch (Exception e) {
					e.printStackTrace();
				}
		    } else {
		        readGeneric(parser, parser.getName());
		    }
		}
		birType.setVersion(version);
	}

	/**
	 * Same as readVersion, but the result is stored as the CBEFF version.
	 */
	private static void readCBEFFVersion(XmlPullParser parser, BIRType birType) throws IOException, XmlPullParserException{
		VersionType version = new VersionType();
		parser.require(XmlPullParser.START_TAG, "", "CBEFFVersion");
		while (parser.next() != XmlPullParser.END_TAG) {
		    if (parser.getEventType() != XmlPullParser.START_TAG) {
		        continue;
		    }
		    String name = parser.getName();

		    if("Major".equals(name)){
		    	try {
					version.setMajor(Integer.parseInt(readText(parser)));
				} catch (Exception e) {
					e.printStackTrace();
				}
		    } else if("Minor".equals(name)){
		    	try {
		    		version.setMinor(Integer.parseInt(readText(parser)));
				} catch (Exception e) {
					e.printStackTrace();
				}
		    } else {
		        readGeneric(parser, parser.getName());
		    }
		}
		birType.setCBEFFVersion(version);
	}

	/**
	 * Collects BIRInfo children into a new BIRInfoType, attached only once the end tag is reached.
	 */
	private static void readBIRInfo(XmlPullParser parser, BIRType birType) throws IOException, XmlPullParserException{
		BIRInfoType birInfo = new BIRInfoType();
		parser.require(XmlPullParser.START_TAG, "", "BIRInfo");
		while (parser.next() != XmlPullParser.END_TAG) {
		    if (parser.getEventType() != XmlPullParser.START_TAG) {
		        continue;
		    }
		    String name = parser.getName();

		    if("Creator".equals(name)){
		    	birInfo.setCreator(readText(parser));
		    } else if("Index".equals(name)){
		    	birInfo.setIndex(readText(parser));
		    } else if("Payload".equals(name)){
		    	birInfo.setPayload(readText(parser));
		    } else if("Integrity".equals(name)){
		    	try {
		    		// parseBoolean never throws: "TRUE" gives true, and any other text, such as
		    		// "1", gives false.
		    		birInfo.setIntegrity(Boolean.parseBoolean(readText(parser)));
				} catch (Exception e) {
					e.printStackTrace();
				}
		    } else if("CreationDate".equals(name)){
		    	// Dates are kept as raw element text, unparsed.
		    	birInfo.setCreationDate(readText(parser));
		    } else if("NotValidBefore".equals(name)){
		    	birInfo.setNotValidBefore(readText(parser));
		    } else if("NotValidAfter".equals(name)){
		    	birInfo.setNotValidAfter(readText(parser));
		    } else {
		        readGeneric(parser, parser.getName());
		    }
		}
		birType.setBIRInfo(birInfo);
	}

	/**
	 * Fills the caller's object so one reader serves every RegistryIDType element; elementName
	 * must match the current start tag or require() throws.
	 */
	private static void readRegistryIDType(XmlPullParser parser, String elementName, RegistryIDType registryID) throws IOException, XmlPullParserException{
		
		parser.require(XmlPullParser.START_TAG, "", elementName);
		while (parser.next() != XmlPullParser.END_TAG) {
		    if (parser.getEventType() != XmlPullParser.START_TAG) {
		        continue;
		    }
		    String name = parser.getName();

		    if("Organization".equals(name)){
		    	registryID.setOrganization(readText(parser));
		    } else if("Type".equals(name)){
		    	registryID.setType(readText(parser));
		    } else {
		        readGeneric(parser, parser.getName());
		    }
		}
	}

	/**
	 * Builds a QualityType from Algorithm, Score and QualityCalculationFailed children and
	 * attaches it to bdbInfo; a Score that fails to parse is printed and left unset.
	 */
	private static void readQualityType(XmlPullParser parser, BDBInfoType bdbInfo) throws IOException, XmlPullParserException{
		QualityType quality = new QualityType();
		parser.require(XmlPullParser.START_TAG, "", "Quality");
		while (parser.next() != XmlPullParser.END_TAG) {
		    if (parser.getEventType() != XmlPullParser.START_TAG) {
		        continue;
		    }
		    String name = parser.getName();

		    if("Algorithm".equals(name)){
		    	RegistryIDType registryType = new RegistryIDType();
		    	readRegistryIDType(parser, "Algorithm", registryType);
		    	quality.setAlgorithm(registryType);
		    } else if("Score".equals(name)){
				try {
					quality.setScore(Integer.parseInt(readText(parser)));
				} catch (Exception e) {
					e.printStackTrace();
				}
		    } else if("QualityCalculationFailed".equals(name)){
		    	quality.setQualityCalculationFailed(readText(parser));
		    } else {
		        readGeneric(parser, parser.getName());
		    }
		}
		bdbInfo.setQuality(quality);
	}

	/**
	 * Maps each known BDBInfo child to its field, reading registry-style children with
	 * readRegistryIDType and Quality with readQualityType.
	 */
	private static void readBDBInfo(XmlPullParser parser, BIRType birType) throws IOException, XmlPullParserException{
		BDBInfoType bdbInfo = new BDBInfoType();
		parser.require(XmlPullParser.START_TAG, "", "BDBInfo");
		while (parser.next() != XmlPullParser.END_TAG) {
		    if (parser.getEventType() != XmlPullParser.START_TAG) {
		        continue;
		    }
		    String name = parser.getName();

		    if("ChallengeResponse".equals(name)){
		    	bdbInfo.setChallengeResponse(readText(parser));
		    } else if("Index".equals(name)){
		    	bdbInfo.setIndex(readText(parser));
		    } else if("Format".equals(name)){
		    	RegistryIDType registryType = new RegistryIDType();
		    	readRegistryIDType(parser, "Format", registryType);
		    	bdbInfo.setFormat(registryType);
		    } else if("Encryption".equals(name)){
		    	try {
		    		// Same parseBoolean rule as Integrity.
		    		bdbInfo.setEncryption(Boolean.parseBoolean(readText(parser)));
				} catch (Exception e) {
					e.printStackTrace();
				}
		    } else if("CreationDate".equals(name)){
		    	bdbInfo.setCreationDate(readText(parser));
		    } else if("NotValidBefore".equals(name)){
		    	bdbInfo.setNotValidBefore(readText(parser));
		    } else if("NotValidAfter".equals(name)){
		    	bdbInfo.setNotValidAfter(readText(parser));
		    } else if("Type".equals(name)){
		    	// Splits on single spaces, so "SignatureSign" gives a one-element list and "A  B"
		    	// gives ["A", "", "B"]; Arrays.asList returns a fixed-size list.
		    	String s = readText(parser);
		    	if(s != null){
		    		List<String> list = Arrays.asList(s.split(" "));
		    		bdbInfo.setType(list);
		    	}
		    } else if("SubType".equals(name)){
		    	String s = readText(parser);
		    	if(s != null){
		    		List<String> list = Arrays.asList(s.split(" "));
		    		bdbInfo.setSubtype(list);
		    	}
		    } else if("Level".equals(name)){
		    	bdbInfo.setLevel(readText(parser));
		    } else if("Product".equals(name)){
		    	RegistryIDType registryType = new RegistryIDType();
		    	readRegistryIDType(parser, "Product", registryType);
		    	bdbInfo.setProduct(registryType);
		    } else if("CaptureDevice".equals(name)){
		    	RegistryIDType registryType = new RegistryIDType();
		    	readRegistryIDType(parser, "CaptureDevice", registryType);
		    	bdbInfo.setCaptureDevice(registryType);
		    } else if("FeatureExtractionAlgorithm".equals(name)){
		    	RegistryIDType registryType = new RegistryIDType();
		    	readRegistryIDType(parser, "FeatureExtractionAlgorithm", registryType);
		    	bdbInfo.setFeatureExtractionAlgorithm(registryType);
		    } else if("ComparisonAlgorithm".equals(name)){
		    	RegistryIDType registryType = new RegistryIDType();
		    	readRegistryIDType(parser, "ComparisonAlgorithm", registryType);
		    	bdbInfo.setComparisonAlgorithm(registryType);
		    } else if("CompressionAlgorithm".equals(name)){
		    	RegistryIDType registryType = new RegistryIDType();
		    	readRegistryIDType(parser, "CompressionAlgorithm", registryType);
		    	bdbInfo.setCompressionAlgoritm(registryType);
		    } else if("Purpose".equals(name)){
		    	bdbInfo.setPurpose(readText(parser));
		    } else if("Quality".equals(name)){
		    	readQualityType(parser, bdbInfo);
		    } else {
		        readGeneric(parser, parser.getName());
		    }
		}
		birType.setBDBInfo(bdbInfo);
	}

	/**
	 * Only Format is read; every other SBInfo child is skipped.
	 */
	private static void readSBInfo(XmlPullParser parser, BIRType birType) throws IOException, XmlPullParserException{
		parser.require(XmlPullParser.START_TAG, "", "SBInfo");
		SBInfoType sbInfo=new SBInfoType();
		while (parser.next() != XmlPullParser.END_TAG) {
		    if (parser.getEventType() != XmlPullParser.START_TAG) {
		        continue;
		    }
		    String name = parser.getName();
		    if("Format".equals(name)){
		    	RegistryIDType registryType = new RegistryIDType();
		    	readRegistryIDType(parser, "Format", registryType);
		    	sbInfo.setFormat(registryType);
		    } else {
		        readGeneric(parser, parser.getName());
		    }
		}
		birType.setSBInfo(sbInfo);
	}	

	/**
	 * Skips an element and its whole subtree by recursion, discarding text. For <X><Y>t</Y></X> it
	 * recurses into Y, passes the text, returns at </Y>, then stops at </X>.
	 */
	private static void readGeneric(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException{
		parser.require(XmlPullParser.START_TAG, "", elementName);
		while (parser.next() != XmlPullParser.END_TAG) {
		    if (parser.getEventType() != XmlPullParser.START_TAG) {
		        continue;
		    }
		    readGeneric(parser, parser.getName());
		}
	}
	/**
	 * Returns "" when the element is empty, since next() then lands on its end tag. Otherwise it
	 * reads the text, and nextTag() moves on to the next tag, normally this element's end tag.
	 */
	private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
	    String result = "";
	    if (parser.next() == XmlPullParser.TEXT) {
	        result = parser.getText();
	        parser.nextTag();
	    }
	    return result;
	}
}
