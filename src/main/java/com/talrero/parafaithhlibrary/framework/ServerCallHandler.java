/*
 * Both public methods build a SoapObject in the server's namespace, add the parameters in order
 * and hand it to call. call prepares a .NET-style SOAP 1.1 envelope, registers any type mappings
 * and loops over the transport call. The two differ only in what they return: the body's first
 * child or the whole body.
 */
package com.talrero.parafaithhlibrary.framework;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Calls operations of the back-end web service (SOAP 1.1, .NET document/literal) through ksoap2.
 * A call that gets no answer is made again, up to the server's retries; a SOAP fault is an answer
 * and is thrown at once, its message being the fault's text.
 */
public class ServerCallHandler
{
	/**
	 * Sends params (none when null) as text parameters and returns the operation's result element,
	 * or null when the response has none.
	 */
	public static SoapObject performServerWSCall(Server server, String method, String soapAction,
			ArrayList<NameValuePair> params) throws IOException
	{
		SoapObject request = new SoapObject(server.getWsdlTargetNamespace(), method);
		if (params != null)
		{
			for (NameValuePair param : params)
				request.addProperty(param.getName(), param.getValue());
		}
		// An empty map means no type mappings, since only text is sent here.
		return (SoapObject) call(server, soapAction, request, Collections.<String, Object>emptyMap()).getResponse();
	}

	/**
	 * Sends each parameter as it is: text, a SoapObject, or a KvmSerializable (an element holding
	 * its properties). complexTypeMapping pairs a type name with an instance of each KvmSerializable
	 * class sent. Returns the whole response element, whose children the caller reads.
	 */
	public static SoapObject performGenericComplexParamsWSCall(Server server, String method, String soapAction,
			LinkedHashMap<String, Object> primitiveParams, LinkedHashMap<String, Object> complexTypeMapping) throws IOException
	{
		SoapObject request = new SoapObject(server.getWsdlTargetNamespace(), method);
		// The LinkedHashMap's insertion order decides the element order in the request.
		for (Map.Entry<String, Object> param : primitiveParams.entrySet())
			request.addProperty(param.getKey(), param.getValue());
		return (SoapObject) call(server, soapAction, request, complexTypeMapping).bodyIn;
	}

	private static SoapSerializationEnvelope call(Server server, String soapAction, SoapObject request,
			Map<String, Object> complexTypeMapping) throws IOException
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		// Only each instance's class is used; its field values do not matter.
		for (Map.Entry<String, Object> mapping : complexTypeMapping.entrySet())
			envelope.addMapping(server.getWsdlTargetNamespace(), mapping.getKey(), mapping.getValue().getClass());
		// One transport and one envelope serve every attempt.
		HttpTransportSE transport = new HttpTransportSE(server.getServiceUrl(), server.getTimeout());
		for (int attempt = 1; ; attempt++)
		{
			try
			{
				transport.call(soapAction, envelope);
				return envelope;
			}
			catch (SoapFault fault)
			{
				// SoapFault is an IOException in ksoap2, so this catch must stay before the next
				// one or faults would be retried.
				throw fault;
			}
			catch (IOException ex)
			{
				// With 2 retries, failures on attempts 1 and 2 end with the second failure thrown;
				// 0 or 1 throws on the first failure.
				if (attempt >= server.getRetries())
					throw ex;
			}
		}
	}
}
