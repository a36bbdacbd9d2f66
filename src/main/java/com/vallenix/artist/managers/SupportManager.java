/*
 * Fetches help-desk form fields, submits support tickets, and downloads the legal-notice and
 * coming-soon pages, each request on its own background thread. Each public method creates a
 * Handler on the calling thread and starts a Thread that does the HTTP work and posts one or more
 * Messages back, so callbacks run on the caller's Looper thread. Network and parse failures become
 * integer constants in the message, which most handlers pass to dataLoadingError. Context,
 * preferences, HTTP parameters, the current language and the cache files all come from inherited
 * DataManager helpers.
 */
package com.vallenix.artist.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vallenix.artist.managers.handlers.SupportFieldParseHandler;
import com.vallenix.artist.model.billing.Build;
import com.vallenix.artist.model.billing.Facet;
import com.vallenix.artist.model.utils.SupportField;
import com.vallenix.artist.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Singleton layered on DataManager that depends on the inherited context and myPrefs fields, since
 * sendRequestToZendesk reads context to reach the telephony service.
 */
public class SupportManager extends DataManager {
	private static SupportManager supportManagerInstance = null;
	public static final String zendeskFormUrl  ="http://support.example/public/xml/zendesk_form.xml";
	public static final String zendeskApiTicketsUrl ="https://helpdesk.example/tickets.xml";
	/**
	 * Page addresses are built as part1 + language + part2, so with language "en" the code "en"
	 * becomes the first path segment.
	 */
	public static final String legalNoticesUrl_part1 ="http://about.example/";
	public static final String legalNoticesUrl_part2 ="/legal/mobile.html";
	public static final String commingSoonUrl_part1 ="http://articles-test.example/";
	public static final String commingSoonUrl_part2 ="/articles/commingSoon.html";
	
	/**
	 * Fills the inherited fields only when they are still null, taking the context from the
	 * DataManager singleton and opening the private "MyPreferences" store from it.
	 */
	protected SupportManager() {

		if (this.context == null) {
			this.context = DataManager.getInstance().context;
		}
		if (this.myPrefs == null) {
			myPrefs = context.getSharedPreferences("MyPreferences",
					Context.MODE_PRIVATE);
		}
	}
	
	public static SupportManager getInstance() {
		// Touching DataManager first ensures its context exists before the constructor or the
		// refresh branch below reads it.
		DataManager.getInstance();
		if (supportManagerInstance == null) {
			supportManagerInstance = new SupportManager();
		} else {

			// A reused instance may have lost its context or preferences, so both are restored
			// here in the same order as in the constructor.
			if (supportManagerInstance.context == null) {
				supportManagerInstance.context = DataManager.getInstance().context;
			}
			if (supportManagerInstance.myPrefs == null) {
				supportManagerInstance.myPrefs = supportManagerInstance.context
						.getSharedPreferences("MyPreferences",
								Context.MODE_PRIVATE);
			}
		}		
		return supportManagerInstance;
	}
	
	// Escapes user supplied text before it is embedded in the ticket XML
	private static String escapeXml(String value) {
		// For example "a<b & c" becomes "a&lt;b &amp; c"; null stays null, and string
		// concatenation then writes the text null into the XML.
		return value == null ? null : TextUtils.htmlEncode(value);
	}
	
	/**
	 * Downloads the ticket form description and delivers the parsed SupportField list, or an error
	 * code, to the callback.
	 */
	public void getSupport(final DataLoadCallback dataLoadCallback) {
		// The no-argument Handler binds to the calling thread's Looper, so these methods must be
		// called from a thread that has one, or construction throws.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Error constants arrive boxed as Integer; any other object, here the field list,
				// counts as loaded data.
				if (msg.obj instanceof Integer){
					dataLoadCallback.dataLoadingError((Integer)msg.obj);
				}else{
					dataLoadCallback.dataLoaded(msg.obj);
				}
			}
		};
		Thread presetsThread=new Thread() {
			public void run() {
				// Each call builds its own client from the inherited httpParams, and the finally
				// block shuts its connection manager down whether the request succeeds or fails.
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
				try{
					HttpGet request	= new HttpGet(zendeskFormUrl);
					HttpResponse res = httpClient.execute(request);
					InputStream is = res.getEntity().getContent();
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					SupportFieldParseHandler supportFieldParseHandler = new SupportFieldParseHandler();
					xr.setContentHandler(supportFieldParseHandler);
					InputSource inSource = new InputSource(is);
					xr.parse(inSource);
					// The handler collects fields while the SAX parse runs, so the list is read
					// only after parse returns.
					ArrayList<SupportField> supportFields = supportFieldParseHandler.getSupportFieldList();
					
					Message msg = handler.obtainMessage(0,supportFields);
					handler.sendMessage(msg);
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
					Message msg = handler.obtainMessage(0,Constants.CONNECTION_TIMEOUT_ERROR);
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					Message msg = handler.obtainMessage(0,Constants.CONNECTION_ERROR);
					handler.sendMessage(msg);
				} catch (SAXException e) {
					e.printStackTrace();
					Message msg = handler.obtainMessage(0,Constants.DATA_PARSING_ERROR);
					handler.sendMessage(msg);
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
					Message msg = handler.obtainMessage(0,Constants.DATA_PARSING_ERROR);
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = handler.obtainMessage(0,Constants.UNKNOWN_ERROR);
					handler.sendMessage(msg);
				} finally{
					httpClient.getConnectionManager().shutdown();
				}
			}
		};
		presetsThread.start();
	}
	
	/**
	 * Builds the ticket XML from device tags and the filled-in fields, posts it with basic
	 * authentication, and reports OK, KO or CONNECTION_ERROR.
	 */
	public void sendRequestToZendesk(final ArrayList<SupportField> supportFields,final DataLoadCallback dataLoadCallback) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Unlike the other methods, every outcome, including failures, goes to dataLoaded
				// as a status constant.
				dataLoadCallback.dataLoaded(msg.obj);
			}
		};
		Thread presetsThread=new Thread() {
			public void run() {				
				DefaultHttpClient httpclient = getNewHttpClient();
				try {
					
					UsernamePasswordCredentials creds = new UsernamePasswordCredentials(
							"ZENDESK_USERNAME", "ZENDESK_PASSWORD");
					HttpPost httpost = new HttpPost(zendeskApiTicketsUrl);

					httpost.setHeader("Content-Type", "application/xml;charset=UTF-8");
                    String xmlReqTicket ="<ticket>\n";
                    xmlReqTicket+="<set-tags>";
                    xmlReqTicket+="OS:Android";
                    // Tags form one comma-separated list, such as
                    // OS:Android,Carrier:My_Net,Country:FR,Language:fr,Partner:..., with spaces in
                    // carrier and partner names replaced by underscores.
                    Facet facet = BillingManager.getInstance().getCurrentFacet();
                    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    String carrierName = manager.getNetworkOperatorName();
                    // The length check skips empty and one-character values, so a carrier named
                    // "X" adds no tag.
                    if(carrierName!=null && carrierName.length()>1){
                    	xmlReqTicket+=",Carrier:"+escapeXml(carrierName.replaceAll(" ", "_"));
                    }
                    if(facet!=null && facet.getCountryCode()!=null && facet.getCountryCode().length()>1){
                    	xmlReqTicket+=",Country:"+facet.getCountryCode();
                    }
                    if(Build.getInstance().getStore().getStoreName()!=null && Build.getInstance().getStore().getStoreName().length()>1){
                    	xmlReqTicket+=",Market:"+Build.getInstance().getStore().getStoreName();
                    }
                    // Language is the only tag added unconditionally after the OS tag.
                    xmlReqTicket+=",Language:"+getLanguage();
                    // With no facet or no usable partner name, the tag falls back to the fixed
                    // default partner name.
                    if(facet!=null && facet.getPartnerName()!=null && facet.getPartnerName().length()>1){
                    	xmlReqTicket+=",Partner:"+escapeXml(facet.getPartnerName().replaceAll(" ", "_"));
                    }else{
                    	xmlReqTicket+=",Partner:Acme";
                    }
                    
                    xmlReqTicket+="</set-tags>";
                    
						
					// System fields become direct child elements of ticket, named by the field
					// name with the escaped value as text; a null type throws and ends in KO.
					for(SupportField supportField:supportFields){
						
						if(supportField.getType().equalsIgnoreCase("System")){
                            xmlReqTicket+="<"+supportField.getName()+">"+escapeXml(supportField.getValue())+"</"+supportField.getName()+">\n";
                        }
					}
					xmlReqTicket+="<ticket-field-entries type=\"array\">\n";
					for(SupportField supportField:supportFields){
						
						// Custom fields match by a case-sensitive suffix and are sent only when
						// they carry a non-empty id, as id/value entries.
						if(supportField.getType().endsWith("Custom")){
                            if(supportField.getId()!=null && supportField .getId().length()>0){
                                xmlReqTicket+="<ticket-field-entry>\n";
                                xmlReqTicket+="<ticket-field-id>"+supportField.getId()+"</ticket-field-id>\n";
                                xmlReqTicket+="<value>"+escapeXml(supportField.getValue())+"</value>\n";
                                xmlReqTicket+="</ticket-field-entry>\n";
                            }
                        }
					}
					
					xmlReqTicket+="</ticket-field-entries>\n" +
		                          "</ticket>";
					StringEntity entity = new StringEntity(xmlReqTicket,"UTF-8");
					entity.setContentType("text/xml");
					httpost.setEntity(entity);
					// BasicScheme computes the Authorization header up front, so the credentials
					// go with the first request instead of waiting for a challenge.
					httpost.setHeader(new BasicScheme().authenticate(creds, httpost));
					HttpResponse response = httpclient.execute(httpost);
					int responseCode = response.getStatusLine().getStatusCode();
					// Only 200 and 201 count as success; any other status, including redirects,
					// yields KO.
					if (responseCode == 201 || responseCode == 200) {
						Message msg = handler.obtainMessage(0,Constants.OK);
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage(0,Constants.KO);
						handler.sendMessage(msg);
					}
				} catch (ConnectTimeoutException e) {
					Message msg = handler.obtainMessage(0,Constants.CONNECTION_ERROR);
					handler.sendMessage(msg);
				} catch (IOException e) {
					Message msg = handler.obtainMessage(0,Constants.CONNECTION_ERROR);
					handler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = handler.obtainMessage(0,Constants.KO);
					handler.sendMessage(msg);

				}finally{
					httpclient.getConnectionManager().shutdown();
				}
			}
		};
		presetsThread.start();
	}
	
	
	
	
	/**
	 * Shows a cached legal-notices page right away, then downloads a fresh copy over it and
	 * delivers the path again.
	 */
	public void getLegalNotices(final DataLoadCallback dataLoadCallback) {
		
		
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Exceptions thrown by the callback are swallowed, so a failing callback cannot
				// break the message loop.
				try{
					if (msg.obj instanceof Integer){
						dataLoadCallback.dataLoadingError((Integer)msg.obj);
					}else{
						dataLoadCallback.dataLoaded(msg.obj);
					}
				}catch(Exception e){
					
				}
			}
		};
		Thread presetsThread=new Thread() {
			public void run() {
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
				try{
					// The cache file name carries the language, so each language keeps its own
					// copy.
					File legalFile = getFileFromCache("legalnotices_"+getLanguage()+".html",0);					
					// Deliver the cached copy first, then refresh it from the server
					if(legalFile.exists()){
						Message msg = handler.obtainMessage(0,legalFile.getAbsolutePath());
						handler.sendMessage(msg);
					}

					// Delays the request by one second after any cached delivery; an interrupt
					// here lands in the generic catch as UNKNOWN_ERROR.
					sleep(1000);
					HttpGet request	= new HttpGet(legalNoticesUrl_part1+getLanguage()+legalNoticesUrl_part2);
					
					HttpResponse res = httpClient.execute(request);
					// Any other status sends nothing, so with no cached copy the callback is never
					// called.
					if(res.getStatusLine().getStatusCode()==200 || res.getStatusLine().getStatusCode()==201){
						InputStream is = res.getEntity().getContent();							
						// Opening the stream truncates the cached copy, so a failure midway leaves
						// only the bytes written so far, while the finally block still closes both
						// streams.
						FileOutputStream fos = new FileOutputStream(legalFile);
						try {
						// Copies in chunks of up to 20480 bytes until read returns -1 at end of
						// stream.
						byte buf[]=new byte[1024*20];
						do{
						   int numread=is.read(buf);
						   if(numread<=0)
						      break;
						   fos.write(buf,0,numread);
						}while(true);
						} finally {
						is.close();
						fos.close();
						}
						// Second delivery of the same path, so callers may receive dataLoaded
						// twice, or dataLoaded followed by an error.
						Message msg = handler.obtainMessage(0,legalFile.getAbsolutePath());
						handler.sendMessage(msg);
					}
				} catch (ConnectTimeoutException e) {
					Message msg = handler.obtainMessage(0,Constants.CONNECTION_TIMEOUT_ERROR);
					handler.sendMessage(msg);
				} catch (IOException e) {
					Message msg = handler.obtainMessage(0,Constants.CONNECTION_ERROR);
					handler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = handler.obtainMessage(0,Constants.UNKNOWN_ERROR);
					handler.sendMessage(msg);
				} finally{
					httpClient.getConnectionManager().shutdown();
				}
			}
		};
		presetsThread.start();
	}
	
	/**
	 * Same cache-then-refresh flow as getLegalNotices, with its own file name, a second argument
	 * of 24 to getFileFromCache, and streams closed only after a successful copy.
	 */
	public void getCommingSoon(final DataLoadCallback dataLoadCallback) {
		
		
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				try{
					if (msg.obj instanceof Integer){
						dataLoadCallback.dataLoadingError((Integer)msg.obj);
					}else{
						dataLoadCallback.dataLoaded(msg.obj);
					}
				}catch(Exception e){
					
				}
			}
		};
		Thread presetsThread=new Thread() {
			public void run() {
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
				try{
					File commingSoonFile = getFileFromCache("commingSoon_"+getLanguage()+".html",24);					
					// Deliver the cached copy first, then refresh it from the server
					if(commingSoonFile.exists()){
						Message msg = handler.obtainMessage(0,commingSoonFile.getAbsolutePath());
						handler.sendMessage(msg);
					}

					sleep(1000);
					HttpGet request	= new HttpGet(commingSoonUrl_part1+getLanguage()+commingSoonUrl_part2);
					
					HttpResponse res = httpClient.execute(request);
					if(res.getStatusLine().getStatusCode()==200 || res.getStatusLine().getStatusCode()==201){
						InputStream is = res.getEntity().getContent();							
						FileOutputStream fos = new FileOutputStream(commingSoonFile);
						byte buf[]=new byte[1024*20];
						do{
						   int numread=is.read(buf);
						   if(numread<=0)
						      break;
						   fos.write(buf,0,numread);
						}while(true);
						is.close();
						fos.close();
						Message msg = handler.obtainMessage(0,commingSoonFile.getAbsolutePath());
						handler.sendMessage(msg);
					}
				} catch (ConnectTimeoutException e) {
					Message msg = handler.obtainMessage(0,Constants.CONNECTION_TIMEOUT_ERROR);
					handler.sendMessage(msg);
				} catch (IOException e) {
					Message msg = handler.obtainMessage(0,Constants.CONNECTION_ERROR);
					handler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = handler.obtainMessage(0,Constants.UNKNOWN_ERROR);
					handler.sendMessage(msg);
				} finally{
					httpClient.getConnectionManager().shutdown();
				}
			}
		};
		presetsThread.start();
	}
	
}
