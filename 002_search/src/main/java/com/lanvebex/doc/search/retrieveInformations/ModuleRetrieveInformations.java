/*
 * Reads the module index XML and, for every module element whose id is non-empty and allowed,
 * builds a Module from its attributes and adds it to the ModuleHashtable passed in. Allowed means
 * either all modules are allowed or the id is on the allowed list. The brand, domain, appname and
 * appid values are turned into arrays by splitting on commas after tabs become spaces and spaces
 * after commas are removed. A value of "all" for brand, domain or appname is first replaced by a
 * localized text. Errors are logged rather than thrown, and the reader and stream are closed at
 * the end.
 */
package com.lanvebex.doc.search.retrieveInformations;

import com.lanvebex.doc.search.core.ProgramHelper;
import com.lanvebex.doc.search.mapping.doc.AllowedModules;
import com.lanvebex.doc.search.mapping.doc.Module;
import com.lanvebex.doc.search.mapping.doc.ModuleHashtable;
import com.lanvebex.doc.search.nls.NlsHandler;
import com.lanvebex.doc.search.trace.TraceHandler;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class ModuleRetrieveInformations {

	protected final String ENCODING = "UTF-8";
	protected TraceHandler traceHandler;
	protected NlsHandler nlsHandler;
	protected AllowedModules installedModules;
	protected String filePath;

	/**
	 * The index path is always ProgramHelper.moduleIdxPath; only the handlers and the
	 * allowed-module filter are passed in.
	 */
	public ModuleRetrieveInformations(TraceHandler traceHandler, NlsHandler nlsHandler, AllowedModules modules) {
		this.traceHandler = traceHandler;
		this.nlsHandler = nlsHandler;
		installedModules = modules;
		this.filePath = ProgramHelper.moduleIdxPath;
	}

	public void fillModuleHashtable(ModuleHashtable moduleHashtable) {

		traceHandler.trace(3, "ModuleRetrieveInformations, fillModuleHashtable : begin");

		XMLInputFactory xmlif = XMLInputFactory.newInstance();
		InputStream xmlFile = ProgramHelper.convertResourceToInputStream(traceHandler, filePath);
		XMLStreamReader xmlsr = null;
		try {
			xmlsr = xmlif.createXMLStreamReader(xmlFile, ENCODING);
		} catch (XMLStreamException e) {
			traceHandler.trace(1,  "ModuleRetrieveInformations, fillModuleHashtable : unable to load xml");
		}

		try {
			// If the reader could not be created, xmlsr is null here and the exception is logged
			// by the catch, leaving the table unchanged.
			while (xmlsr.hasNext()) {
				int eventType = xmlsr.next();
				switch (eventType) {
				case XMLStreamConstants.START_ELEMENT: {
					String tagName = xmlsr.getName().toString();
					if (tagName.equals("module")) {
						// getAttributeValue returns null for an absent attribute, and calling
						// equals on it throws; the catch below then ends the whole loop, so later
						// modules are not added.
						String id = xmlsr.getAttributeValue(null, "id");
						if(!id.equals("")) {
							traceHandler.trace(3, "ModuleRetrieveInformations, fillModuleHashtable : id = " + id);
							if(installedModules.getAllAllowed() || installedModules.isAllowedModule(id)) {
								// This module is installed
								Module module = new Module(this.traceHandler);
								module.setId(id);
								
								String guidename = xmlsr.getAttributeValue(null, "guidename");
								if(!guidename.equals("")) {
									traceHandler.trace(3, "ModuleRetrieveInformations, fillModuleHashtable : guidename = " + guidename);
									module.setGuidename(guidename);
								}
								String brand = xmlsr.getAttributeValue(null, "brand");
								if(!brand.equals("")) {
									traceHandler.trace(3, "ModuleRetrieveInformations, fillModuleHashtable : brand = " + brand);
									// The localized text replaces "all" before the split, so any
									// commas it contains also split it into several entries.
									if(brand.equals("all")) {
										brand = nlsHandler.getText("module.brand.all");
									}
									brand = brand.replaceAll("\t"," ");
									// Repeats until no ", " is left: "a,  b" becomes "a, b" and
									// then "a,b"; spaces before a comma stay, so "a ,b" splits
									// into "a " and "b".
									while(brand.indexOf(", ")>=0) {
										brand = brand.replaceAll(", ", ",");
									}
									// String.split drops trailing empty entries, so "a,b," gives
									// two brands.
									String brands[] = brand.split(",");
									module.setBrands(brands);
								}
								String domain = xmlsr.getAttributeValue(null, "domain");
								if(!domain.equals("")) {
									traceHandler.trace(3, "ModuleRetrieveInformations, fillModuleHashtable : domain = " + domain);
									if(domain.equals("all")) {
										domain = nlsHandler.getText("module.domain.all");
									}
									domain = domain.replaceAll("\t", " ");
									while(domain.indexOf(", ")>=0) {
										domain = domain.replaceAll(", ", ",");
									}
									String domains[] = domain.split(",");
									module.setDomains(domains);
								}
								String contextscope = xmlsr.getAttributeValue(null, "contextscope");
								if(!contextscope.equals("")) {
									traceHandler.trace(3, "ModuleRetrieveInformations, fillModuleHashtable : contextscope = " + contextscope);
									module.setContextscope(contextscope);
								}
								String appname = xmlsr.getAttributeValue(null, "appname");
								if(!appname.equals("")) {
									traceHandler.trace(3, "ModuleRetrieveInformations, fillModuleHashtable : appname = " + appname);
									if(appname.equals("all")) {
										appname = nlsHandler.getText("module.appname.all");
									}
									appname = appname.replaceAll("\t", " ");
									while(appname.indexOf(", ")>=0) {
										appname = appname.replaceAll(", ", ",");
									}
									String appnames[] = appname.split(",");
									module.setAppnames(appnames);
								}
								// appid gets the same comma splitting but no "all" substitution.
								String appid = xmlsr.getAttributeValue(null, "appid");
								if(!appid.equals("")) {
									traceHandler.trace(3, "ModuleRetrieveInformations, fillModuleHashtable : appid = " + appid);
									appid = appid.replaceAll("\t", " ");
									while(appid.indexOf(", ")>=0) {
										appid = appid.replaceAll(", ", ",");
									}
									String appids[] = appid.split(",");
									module.setAppids(appids);
								}
								String availability = xmlsr.getAttributeValue(null, "availability");
								if(!availability.equals("")) {
									traceHandler.trace(3, "ModuleRetrieveInformations, fillModuleHashtable : availability = " + availability);
									module.setAvailability(availability);
								}
								String release = xmlsr.getAttributeValue(null, "release");
								if(!release.equals("")) {
									traceHandler.trace(3, "ModuleRetrieveInformations, fillModuleHashtable : release = " + release);
									module.setRelease(release);
								}
								String version = xmlsr.getAttributeValue(null, "version");
								if(!version.equals("")) {
									traceHandler.trace(3, "ModuleRetrieveInformations, fillModuleHashtable : version = " + version);
									module.setVersion(version);
								}
								String site = xmlsr.getAttributeValue(null, "site");
								if(!site.equals("")) {
									traceHandler.trace(3, "ModuleRetrieveInformations, fillModuleHashtable : site = " + site);
									module.setSite(site);
								}
								
								// The module is added only after all its attributes have been
								// read.
								moduleHashtable.add(module);
							} else {
								traceHandler.trace(3, "ModuleRetrieveInformations, fillModuleHashtable : not installed");
							}
						}
					}
					break;
				}
				default:
					break;
				}
			}
		} catch (Exception e) {
			traceHandler.trace(1,  "ModuleRetrieveInformations, fillModuleHashtable : " + e.toString());
		} finally {
			if (xmlsr != null) {
				try {
					// Closing a StAX reader does not close its underlying stream, which is why the
					// stream is closed separately below.
					xmlsr.close();
				} catch (XMLStreamException e) {
					traceHandler.trace(1,  "ModuleRetrieveInformations, fillModuleHashtable : " + e.toString());
				}
			}
			if (xmlFile != null) {
				try {
					xmlFile.close();
				} catch (IOException e) {
					traceHandler.trace(1,  "ModuleRetrieveInformations, fillModuleHashtable : " + e.toString());
				}
			}
		}
		traceHandler.trace(3, "ModuleRetrieveInformations, fillModuleHashtable : done ");
	}

}
