/*
 * Registers a license code for a device with a SOAP web service and turns the reply into a Result.
 * doActivation delegates to request, which builds a RegisterLicense call carrying the imei and
 * license properties. It sends the call over HTTP, reads the RegisterLicenseResult property and
 * hands its text to parseResult. Any failure in the call or in parsing is caught inside request,
 * so callers get null instead of an exception.
 */
package com.tms.license_server;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LicenseService {
	String NAMESPACE = "http://tempuri.org/";
	String METHOD_NAME = "RegisterLicense";
	String SOAP_ACTION = "http://tempuri.org/RegisterLicense";
	String URL = "http://license.example/Service/LicenseKey.asmx";
	String LICENSE_KEY = "license";
	String IMEI_KEY = "imei";

	public Result doActivation(String imei, String licenseCode) {
		return request(imei, licenseCode);
	}

	private Result request(String imei, String licenseCode) {
		Result res = null;
		try {
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

			PropertyInfo _imei = new PropertyInfo();
			PropertyInfo _licenseCode = new PropertyInfo();

			_imei.setName(IMEI_KEY);
			// Set Value
			_imei.setValue(imei);
			// Set dataType
			_imei.setType(String.class);
			// Add the property to request object
			request.addProperty(_imei);

			_licenseCode.setName(LICENSE_KEY);
			// Set Value
			_licenseCode.setValue(licenseCode);
			// Set dataType
			_licenseCode.setType(String.class);
			// Add the property to request object
			request.addProperty(_licenseCode);

			// Create envelope
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// Makes ksoap2 encode the request the way .NET ASMX services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			// Create HTTP call object
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

			// Invoke web service
			androidHttpTransport.call(SOAP_ACTION, envelope);
			// Get the response
			String result = ((SoapObject) envelope.bodyIn).getProperty("RegisterLicenseResult").toString();
			// Exceptions from parseResult on a malformed reply land in the catch below as well,
			// leaving res null.
			res = parseResult(result);
			Log.v("Result", "" + result);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Parses the "key=value;" items between '{' and '}' of the result:
	 * status code, meaning, start date and end date.
	 * 
	 * @param result
	 * @return
	 */
	private Result parseResult(String result) {
		Result res = new Result();
		// Takes the text after the first '{' up to one character before the last '}', so
		// "{code=1;mean=OK;start=a;end=b;}" gives "code=1;mean=OK;start=a;end=b". With no '}' the
		// end index is negative and substring throws, which request catches.
		String body = result.substring(result.indexOf('{') + 1, result.lastIndexOf('}') - 1);
		String[] items = body.split(";");

		// Each value is whatever follows its item's first '='; an item with no '=' keeps its whole
		// text. Fewer than four items, or a non-numeric code, throws here.
		String code = items[0].substring(items[0].indexOf('=') + 1);
		res.setCode(Integer.parseInt(code));

		String mean = items[1].substring(items[1].indexOf('=') + 1);
		res.setMean(mean);

		String startDate = items[2].substring(items[2].indexOf('=') + 1);
		res.setStartDate(startDate);

		String endDate = items[3].substring(items[3].indexOf('=') + 1);
		res.setEndDate(endDate);

		return res;
	}

}
