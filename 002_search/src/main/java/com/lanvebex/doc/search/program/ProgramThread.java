/*
 * Answers a documentation search request from the word, reference and module indexes held by the
 * owning Program, and returns a marker line followed by JSON text. doSearch decodes the request
 * and tokenises the query. It gathers rated references for each term and each quoted phrase and
 * narrows them by context scope, site and module. It then counts facets, applies the brand,
 * domain, app and guide filters, and calls buildOutput to page the hits and add glossary entries
 * and facet lists. mergeLists joins one more term's hits to the running result tiers. The four
 * facet tables are filled by doSearch and read by buildOutput, and nothing here resets them, so
 * repeated doSearch calls on one instance add to the same counts.
 */
package com.lanvebex.doc.search.program;

import com.lanvebex.doc.search.context.ContextHashtable;
import com.lanvebex.doc.search.core.QueryTokeniser;
import com.lanvebex.doc.search.mapping.doc.FilterHashtable;
import com.lanvebex.doc.search.mapping.doc.Module;
import com.lanvebex.doc.search.mapping.doc.RatedFilterTreeMap;
import com.lanvebex.doc.search.mapping.doc.RatedReference;
import com.lanvebex.doc.search.mapping.doc.RatedReferenceTreeMap;
import com.lanvebex.doc.search.mapping.doc.Reference;
import com.lanvebex.doc.search.mapping.doc.StringPointer;
import com.lanvebex.doc.search.mapping.doc.Word;
import com.lanvebex.doc.search.mapping.glossary.GlossRef;
import com.lanvebex.doc.search.mapping.query.PatternSet;
import com.lanvebex.doc.search.mapping.query.SearchPatternSet;
import com.lanvebex.doc.search.mapping.query.TokenSet;
import com.lanvebex.doc.search.nls.NlsHandler;
import com.lanvebex.doc.search.retrieveInformations.DocRetrieveInformations;
import com.lanvebex.doc.search.retrieveInformations.GlossaryRetrieveInformations;
import com.lanvebex.doc.search.trace.TraceHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NavigableMap;

/**
 * Serves searches for one Program: it shares the program's tracer and NLS handler but keeps its
 * own argument context and its own facet counters.
 */
public class ProgramThread
{
  // global variables

  protected Program program;

  /**
   * Same object as program.traceHandler. Calls here use level 1 for decode errors, 2 for per-step
   * progress and 3 for per-reference detail.
   */
  protected TraceHandler traceHandler;

  /**
   * Shared NLS handler. It is passed to the tokeniser, SearchPatternSet and
   * DocRetrieveInformations, and buildOutput reads the "NoDescription" and "module.brand.all"
   * texts from it.
   */
  protected NlsHandler nlsHandler;

  /**
   * Per-instance argument context, separate from program.contextHashtable. doSearch stores the raw
   * query under "q" and hands this context to SearchPatternSet, while the trace level and VIEW are
   * read from the program's context instead.
   */
  protected ContextHashtable contextHashtable;

  // parameters

  protected SearchPatternSet searchPatternSet;

  // search facets calculation

  protected FilterHashtable brandFacetHashtable;

  /**
   * Each facet table maps a value (brand, domain, app name or guide name) to the number of result
   * references whose module carries it. The counting in doSearch happens before the brand, domain,
   * app and guide filters drop any reference.
   */
  protected FilterHashtable domainFacetHashtable;

  protected FilterHashtable appFacetHashtable;

  protected FilterHashtable guideFacetHashtable;

  /**
   * The Program must already hold its traceHandler, nlsHandler and contextHashtable, since all
   * three are read here.
   */
  public ProgramThread(Program program)
  {
    this.program = program;

    this.traceHandler = program.traceHandler;
    // Sets the level on the tracer shared with the program, so it changes tracing for the program
    // as well; the value comes from "TRA_level" in the program context.
    this.traceHandler.setLevel(program.contextHashtable.get("TRA_level"));

    this.nlsHandler = program.nlsHandler;

    this.contextHashtable = new ContextHashtable();

    // The facet counts start empty here and are only ever added to afterwards, so they span every
    // doSearch call made on this instance.
    this.brandFacetHashtable = new FilterHashtable();
    this.domainFacetHashtable = new FilterHashtable();
    this.appFacetHashtable = new FilterHashtable();
    this.guideFacetHashtable = new FilterHashtable();
  } // constructor()

  /**
   * Returns only the marker line and an empty JSON object; no glossary data is looked up.
   */
  public StringBuilder internalGlossary()
  {
    StringBuilder output = new StringBuilder();

    output.append("<JSON RESULT>\n");

    output.append("{}\n");

    return output;
  } // internalGlossary

  /**
   * Every argument must be non-null, since each one is decoded or compared with equals or indexOf.
   * page and rpp must parse as integers in buildOutput. A moduleFilter of "all" lifts the module
   * restriction. The returned builder holds the marker line followed by the JSON body.
   */
  public StringBuilder doSearch(String query, String brandsFilter, String domainsFilter, String appsFilter
    , String guideFilter, String moduleFilter, String contextscopeFilter, String siteFilter, String page, String rpp, String glossary_def)
  {
    // initTime times the whole transaction. lastTime is reset after each stage, so each status
    // message reports that stage alone.
    long initTime = System.currentTimeMillis();

    this.showStatus("Search request initialization...");
    long lastTime = System.currentTimeMillis();

    // Only query, the facet filters and glossary_def are decoded. moduleFilter,
    // contextscopeFilter, siteFilter, page and rpp are used as received. The test-mode checks and
    // the tokeniser read the raw query; decodedQuery only feeds the status messages. Since UTF-8
    // is always supported, the first catch below is not reached; a malformed %-escape is traced
    // and leaves that value and the ones after it undecoded.
    String decodedQuery = query;
    try
    {
      decodedQuery = URLDecoder.decode(query,StandardCharsets.UTF_8.toString());

      brandsFilter = URLDecoder.decode(brandsFilter,StandardCharsets.UTF_8.toString());
      domainsFilter = URLDecoder.decode(domainsFilter,StandardCharsets.UTF_8.toString());
      appsFilter = URLDecoder.decode(appsFilter,StandardCharsets.UTF_8.toString());
      guideFilter = URLDecoder.decode(guideFilter,StandardCharsets.UTF_8.toString());

      glossary_def = URLDecoder.decode(glossary_def,StandardCharsets.UTF_8.toString());
    }
    catch (UnsupportedEncodingException ex)
    {
      this.traceHandler.trace(1,"ProgramThread, doSearch, URLDecoder.decode UnsupportedEncodingException "+ex.getMessage());
    }
    catch (IllegalArgumentException ex)
    {
      this.traceHandler.trace(1,"ProgramThread, doSearch, URLDecoder.decode IllegalArgumentException "+ex.getMessage());
    }

    StringBuilder output = new StringBuilder();

    // Every reply, test replies included, starts with this marker line before the JSON body.
    output.append("<JSON RESULT>\n");

    // Collects every term read, including terms missing from the index. It is trimmed into the
    // usedQuery echoed in the reply.
    StringBuilder usedquery = new StringBuilder();

    // test mode
    String testquery = "jfs";
    // Either test query, this one or "!kenavo!" below, skips the search: the reply is the canned
    // sample JSON and testDone is set on the program.
    if (query.equals(testquery))
    {
      buildSampleOutput(output);

      this.traceHandler.trace(2,"ProgramThread, doSearch : "+output);

      // prepare next test
      this.program.testDone = true;

      return output;
    }

    // test mode
    String stopquery = "!kenavo!";
    if (query.equals(stopquery))
    {
      buildSampleOutput(output);

      this.traceHandler.trace(2,"ProgramThread, doSearch : "+output);

      // prepare next test
      this.program.testDone = true;

      return output;
    }

    // This flag is never set to true in this method, so terms combine with AND: mergeLists takes
    // its intersecting branch and usedquery gets " AND" separators.
    boolean ormode = false;

    // store query string in context

    this.contextHashtable.storeArgVal("q",query);

    // tokenize query

    QueryTokeniser tokeniser = new QueryTokeniser(this.nlsHandler, this.traceHandler, query);

    TokenSet tokenSet = tokeniser.parseQueryText();

    this.traceHandler.trace(2,"ProgramThread, doSearch : query tokenised : "+tokenSet);

    // get search pattern array

    this.searchPatternSet = new SearchPatternSet(this.nlsHandler,tokenSet,this.contextHashtable);

    this.traceHandler.trace(2,"ProgramThread, doSearch : searchPattern set : "+this.searchPatternSet);

    // initialize work lists

    int patternCount = this.searchPatternSet.getSearchTerms().size();
    // Both counts are only traced; the loops below iterate the collections directly.
    int patternSetCount = this.searchPatternSet.getQuotedSearchTerms().size();
    this.traceHandler.trace(2,"ProgramThread, doSearch : patternCount="+patternCount+" patternSetCount="+patternSetCount);

    // Result tiers. Index 0 holds the AND intersection, and each mergeLists call returns one more
    // tier. The final pass adds 1000 times (tier count - 1 - index) to each rate.
    RatedReferenceTreeMap[] queryResultTreeMaps = new RatedReferenceTreeMap[1];
    queryResultTreeMaps[0] = new RatedReferenceTreeMap();

    // search

    int ipattern = 0;
    // for each term, search word and collect its rated references
    Iterator searchPatternIterator = this.searchPatternSet.getSearchTerms().iterator();
    // ipattern counts terms found in the word index, not terms read. An unknown term is skipped
    // without narrowing the result: for "mesh zzz" with zzz unindexed, the reply holds the mesh
    // hits, yet usedQuery still reads "mesh AND zzz".
    while (searchPatternIterator.hasNext())
    {
      String pattern = (String)searchPatternIterator.next();
      usedquery.append(" ");
      usedquery.append(pattern);
      if (ormode)
        usedquery.append(" OR");
      else
        usedquery.append(" AND");
      Word word = this.program.wordHashtable.get(pattern);
      this.traceHandler.trace(2,"ProgramThread, doSearch : search for term : "+word);
      if (word==null)
      {
        this.traceHandler.trace(2,"ProgramThread, doSearch : term not found in words list");
        continue;
      }
      // get references for term
      RatedReferenceTreeMap patternReferenceTreeMap = word.getRatedReferenceTreeMap();
      this.traceHandler.trace(2,"ProgramThread, doSearch : reference count = "+patternReferenceTreeMap.size());
      // The first found term seeds tier 0. The filter loop walks the term's own map while removing
      // keys from the copy in tier 0, so the removals do not disturb the iteration.
      if (ipattern==0)
      {
        queryResultTreeMaps[0].putAll(patternReferenceTreeMap);
        // Filter out disallowed modules
        NavigableMap<String, RatedReference> patternDescendingMap = patternReferenceTreeMap.descendingMap();
        for (String key : patternDescendingMap.keySet())
        {
          RatedReference ratedReference = patternDescendingMap.get(key);

          Reference reference = this.program.referenceHashtable.get(ratedReference.getRefid());

          // retrieve parent module
          String refModule = reference.getId().substring(0,reference.getId().indexOf("/"));
          Module module = this.program.moduleHashtable.get(refModule);

          // module contextscope must match contextscope filter
          if (!module.matchesContextscope(contextscopeFilter))
          {
            this.traceHandler.trace(3,"ProgramThread, doSearch : module "+refModule+" has wrong contextscope "+module.getContextscope()+" vs "+contextscopeFilter);
            queryResultTreeMaps[0].remove(key);
            continue;
          }

          // module site must match site filter
          if (!module.matchesSite(siteFilter))
          {
            this.traceHandler.trace(3,"ProgramThread, doSearch : module "+refModule+" has wrong site "+module.getSite()+" vs "+siteFilter);
            queryResultTreeMaps[0].remove(key);
            continue;
          }

          // moduleFilter is tested as a substring. "all" turns the check off; otherwise a module
          // passes when its name occurs anywhere in the filter string, so "modA,modB" admits
          // "modA" and also "mod".
          if (!moduleFilter.equals("all") && moduleFilter.indexOf(refModule)<0)
          {
            this.traceHandler.trace(3,"ProgramThread, doSearch : module "+refModule+" is not allowed by MyApps");
            queryResultTreeMaps[0].remove(key);
            continue;
          }
        }
        this.showStatus("Getting hits for first term ["+pattern+"] took "+((System.currentTimeMillis()-lastTime)/1000.000)+" second(s)");
        lastTime = System.currentTimeMillis();
      }
      else
      {
        // Later terms go through mergeLists. With ormode false only tier 0 of the returned array
        // is filled and the extra tiers stay empty, yet the array grows by one on each call.
        queryResultTreeMaps = mergeLists(queryResultTreeMaps,patternReferenceTreeMap,pattern,ormode,contextscopeFilter,siteFilter,moduleFilter);
        this.showStatus("Getting hits for additional term ["+pattern+"] took "+((System.currentTimeMillis()-lastTime)/1000.000)+" second(s)");
        lastTime = System.currentTimeMillis();
      }
      ipattern += 1;
    } // while searchPatternIterator.hasNext()

    // handle quoted sets of words

    Iterator searchPatternSetIterator = this.searchPatternSet.getQuotedSearchTerms().iterator();
    // Each quoted set is resolved on its own. Its words' hits are intersected with summed rates
    // and, if earlier terms exist, narrowed to references already in tier 0. Each remaining
    // document is then checked for the exact phrase, and the survivors are merged into tier 0.
    while (searchPatternSetIterator.hasNext())
    {
      StringBuilder expression = new StringBuilder();
      // handle one set at a time
      // do exact word or contiguous words search using find references
      PatternSet patternSet = (PatternSet)searchPatternSetIterator.next();
      // Set when a word of the set is missing from the index; the whole set is then dropped and
      // tier 0 stays as it was.
      boolean wordnotFound = false;
      // take results for first word
      RatedReferenceTreeMap setResultTreeMap = new RatedReferenceTreeMap();
      int iword = 0;
      Iterator patternIterator = patternSet.iterator();
      while (patternIterator.hasNext())
      {
        String pattern = (String)patternIterator.next();
        // Words are appended as they are read, with no " AND" between words of one set. A dropped
        // set also gets no trailing " AND": " foo AND finite element AND" trims to "foo AND finite
        // element".
        usedquery.append(" ");
        usedquery.append(pattern);
        Word word = this.program.wordHashtable.get(pattern);
        this.traceHandler.trace(2,"ProgramThread, doSearch : search for term : "+word);
        if (word==null)
        {
          // discard pattern set : do not give any result for that quoted set
          wordnotFound = true;
          this.traceHandler.trace(2,"ProgramThread, doSearch : term not found in words list");
          break;
        }
        // get references for term
        RatedReferenceTreeMap patternReferenceTreeMap = word.getRatedReferenceTreeMap();
        this.traceHandler.trace(2,"ProgramThread, doSearch : reference count = "+patternReferenceTreeMap.size());
        // The first word seeds the set map with the same contextscope, site and module filtering
        // used for plain terms. Later words only intersect with it, so they need no refiltering.
        if (iword == 0)
        {
          expression.append(pattern);
          setResultTreeMap.putAll(patternReferenceTreeMap);
          // Filter out disallowed modules
          NavigableMap<String, RatedReference> patternDescendingMap = patternReferenceTreeMap.descendingMap();
          for (String key : patternDescendingMap.keySet())
          {
            RatedReference ratedReference = patternDescendingMap.get(key);

            Reference reference = this.program.referenceHashtable.get(ratedReference.getRefid());

            // retrieve parent module
            String refModule = reference.getId().substring(0,reference.getId().indexOf("/"));
            Module module = this.program.moduleHashtable.get(refModule);

            // module contextscope must match contextscope filter
            if (!module.matchesContextscope(contextscopeFilter))
            {
              this.traceHandler.trace(3,"ProgramThread, doSearch : module "+refModule+" has wrong contextscope "+module.getContextscope()+" vs "+contextscopeFilter);
              setResultTreeMap.remove(key);
              continue;
            }

            // module site must match site filter
            if (!module.matchesSite(siteFilter))
            {
              this.traceHandler.trace(3,"ProgramThread, doSearch : module "+refModule+" has wrong site "+module.getSite()+" vs "+siteFilter);
              setResultTreeMap.remove(key);
              continue;
            }

            if (!moduleFilter.equals("all") && moduleFilter.indexOf(refModule)<0)
            {
              this.traceHandler.trace(3,"ProgramThread, doSearch : module "+refModule+" is not allowed by MyApps");
              setResultTreeMap.remove(key);
              continue;
            }
          }
        }
        else
        {
          expression.append(" ");
          expression.append(pattern);
          RatedReferenceTreeMap newSetResultTreeMap = new RatedReferenceTreeMap();

          // Keeps only references that also carry this word and sums the rates. For example 1.5
          // from the first word plus 2.0 from this one gives 3.5, passed to add as a string.
          NavigableMap<String,RatedReference> setResultDescendingMap = setResultTreeMap.descendingMap();
          for (String key : setResultDescendingMap.keySet())
          {
            RatedReference ratedReference1 = setResultDescendingMap.get(key);
            String refid1 = ratedReference1.getRefid();
            float rateValue1 = ratedReference1.getRateValue();

            this.traceHandler.trace(3,"ProgramThread, doSearch : check word in ["+refid1+"]");
            // The lookup cannot return null here, since the same pattern found a word a few lines
            // above.
            RatedReference ratedReference2 = this.program.wordHashtable.get(pattern).getRatedReferenceHashtable().get(refid1);
            if (ratedReference2!=null)
            {
              rateValue1 += ratedReference2.getRateValue();
              this.traceHandler.trace(3,"ProgramThread, doSearch : found, new rate "+rateValue1);
              newSetResultTreeMap.add(this.program.referenceHashtable.get(refid1),String.valueOf(rateValue1));
            }
            else
              this.traceHandler.trace(3,"ProgramThread, doSearch : not found");
          }
          setResultTreeMap = newSetResultTreeMap;
        }
        iword += 1;
      } // while patternIterator.hasNext()
      this.traceHandler.trace(2,"ProgramThread, doSearch : all words of the expression found in " + setResultTreeMap.size()+" reference(s)");
      String expressionStr = expression.toString();
      this.showStatus("Getting hits for words ["+expressionStr+"] took "+((System.currentTimeMillis()-lastTime)/1000.000)+" second(s)");
      lastTime = System.currentTimeMillis();
      // apply the set result to the main list
      // if some words do not exist, leave the main list as it is
      if (!wordnotFound)
      {
        // keep only set references already present in the main list
        if (!ormode && ipattern!=0)
        {
          // When earlier terms exist, the set is cut to references already in tier 0, keeping the
          // set's own rate, before the per-document phrase check. The nested loops compare refids,
          // so the cost grows with the product of both map sizes.
          RatedReferenceTreeMap newSetResultTreeMap = new RatedReferenceTreeMap();
          NavigableMap<String, RatedReference> queryResultDescendingMap = queryResultTreeMaps[0].descendingMap();
          int ifound = 1;
          for (String key : queryResultDescendingMap.keySet())
          {
            RatedReference ratedReference = queryResultDescendingMap.get(key);
            String refid = ratedReference.getRefid();

            NavigableMap<String, RatedReference> setResultDescendingMap = setResultTreeMap.descendingMap();
            for (String key2 : setResultDescendingMap.keySet())
            {
              RatedReference ratedReference2 = setResultDescendingMap.get(key2);
              String refid2 = ratedReference2.getRefid();

              if (refid.equals(refid2))
              {
                float rateValue = ratedReference2.getRateValue();
                this.traceHandler.trace(2, "ProgramThread, doSearch : found #" + ifound + " in " + refid + ", new rate " + rateValue);
                newSetResultTreeMap.add(this.program.referenceHashtable.get(refid), String.valueOf(rateValue));
                ifound += 1;
                break;
              }
            }
          }
          setResultTreeMap = newSetResultTreeMap;
        }
        // search expression in results
        this.traceHandler.trace(2,"ProgramThread, doSearch : search for expression ["+expressionStr+"]");
        // Builds a DocRetrieveInformations from each candidate's refid and keeps the candidate
        // only when findPattern reports the space-joined expression; the words "finite" and
        // "element" are looked for as "finite element".
        RatedReferenceTreeMap newSetResultTreeMap = new RatedReferenceTreeMap();
        NavigableMap<String, RatedReference> setResultDescendingMap = setResultTreeMap.descendingMap();
        int ifound = 1;
        for (String key : setResultDescendingMap.keySet())
        {
          RatedReference ratedReference = setResultDescendingMap.get(key);
          String refid = ratedReference.getRefid();
          float rateValue = ratedReference.getRateValue();
          StringPointer myfile_pathStrPtr = new StringPointer();
          myfile_pathStrPtr.setStr(refid);
          boolean caaFlag = false;
          DocRetrieveInformations docRetrieveInformations = new DocRetrieveInformations(this.traceHandler, this.nlsHandler, myfile_pathStrPtr, caaFlag);
          boolean expressionFound = docRetrieveInformations.findPattern(expressionStr);
          if (expressionFound)
          {
            this.traceHandler.trace(2, "ProgramThread, doSearch : found expression #" + ifound + " in " + refid);
            newSetResultTreeMap.add(this.program.referenceHashtable.get(refid), String.valueOf(rateValue));
            ifound += 1;
          }
          else
          {
            this.traceHandler.trace(3, "ProgramThread, doSearch : expression not found in " + refid);
          }
        }
        this.showStatus("Creating result for expression ["+expressionStr+"] took "+((System.currentTimeMillis()-lastTime)/1000.000)+" second(s)");
        lastTime = System.currentTimeMillis();
        // now apply to main list

        if (ipattern == 0)
        {
          // If no plain term or set has been found yet, the phrase hits become tier 0 unchanged.
          queryResultTreeMaps[0].putAll(newSetResultTreeMap);
        }
        else
        {
          this.traceHandler.trace(2, "ProgramThread, doSearch : merging results for [" + expressionStr + "] with current results");
          // The AND merge keeps references present both in tier 0 and among the phrase hits and
          // adds their rates; 3.0 from tier 0 plus 3.5 from the set gives 6.5.
          if (!ormode)
          {
            RatedReferenceTreeMap newQueryResultTreeMap = new RatedReferenceTreeMap();

            NavigableMap<String, RatedReference> queryResultDescendingMap = queryResultTreeMaps[0].descendingMap();
            ifound = 1;
            for (String key : queryResultDescendingMap.keySet())
            {
              RatedReference ratedReference1 = queryResultDescendingMap.get(key);
              String refid1 = ratedReference1.getRefid();

              NavigableMap<String, RatedReference> setResultDescendingMap1 = newSetResultTreeMap.descendingMap();
              for (String key1 : setResultDescendingMap1.keySet())
              {
                RatedReference ratedReference2 = setResultDescendingMap1.get(key1);
                String refid2 = ratedReference2.getRefid();
                if (refid1.equals(refid2))
                {
                  float rateValue = ratedReference1.getRateValue() + ratedReference2.getRateValue();
                  this.traceHandler.trace(2, "ProgramThread, doSearch : found merge #" + ifound + " in " + refid1 + ", new rate " + rateValue);
                  newQueryResultTreeMap.add(this.program.referenceHashtable.get(refid1), String.valueOf(rateValue));
                  ifound += 1;
                  break;
                }
              }
            }
            // Tier 0 references that lack the phrase are dropped here, so a phrase narrows the
            // result just as a plain term does.
            queryResultTreeMaps[0] = newQueryResultTreeMap;
          }
        }
        // The set counts as a found term, so later sets are intersected with the result it left.
        usedquery.append(" AND");
        ipattern += 1;
      }
    } // while searchPatternSetIterator.hasNext()

    // calculate final result maps
    RatedReferenceTreeMap queryResultTreeMap = new RatedReferenceTreeMap();
    // The final pass visits every tier. With three found plain terms there are three tiers, so
    // tier 0 hits get 2000 added and a rate of 4.2 becomes 2004.2.
    for (int ir=0;ir<queryResultTreeMaps.length;ir++)
    {
      float delta = 1000.0f * (queryResultTreeMaps.length-1-ir);
      NavigableMap<String, RatedReference> descendingMap = queryResultTreeMaps[ir].descendingMap();
      for (String key : descendingMap.keySet())
      {
        RatedReference ratedReference = descendingMap.get(key);
        String refid = ratedReference.getRefid();
        float rateValue = ratedReference.getRateValue();
        Reference reference = this.program.referenceHashtable.get(refid);
        // now finish evaluation : take off document rejected by the filters

        // retrieve parent module
        String refModule = reference.getId().substring(0,reference.getId().indexOf("/"));
        Module module = this.program.moduleHashtable.get(refModule);

        // remember brands encountered for brand facets
        String[] brands = module.getBrands();
        // Facets are counted before the four filters below, so the counts include references those
        // filters then reject. A value starts at 1 and gains 1 for each later reference carrying
        // it.
        int brandsCount = brands.length;
        for (int ib=0;ib<brandsCount;ib++)
        {
          int count = 1;
          if (this.brandFacetHashtable.containsKey(brands[ib]))
          {
            count = this.brandFacetHashtable.get(brands[ib]).intValue()+1;
            this.brandFacetHashtable.remove(brands[ib]);
          }
          this.brandFacetHashtable.put(brands[ib],count);
        }

        // remember domains encountered for domain facets
        String[] domains = module.getDomains();
        int domainsCount = domains.length;
        for (int ib=0;ib<domainsCount;ib++)
        {
          int count = 1;
          if (this.domainFacetHashtable.containsKey(domains[ib]))
          {
            count = this.domainFacetHashtable.get(domains[ib]).intValue()+1;
            this.domainFacetHashtable.remove(domains[ib]);
          }
          this.domainFacetHashtable.put(domains[ib],count);
        }

        // remember apps encountered for app facets
        String[] apps = module.getAppnames();
        int appsCount = apps.length;
        for (int ib=0;ib<appsCount;ib++)
        {
          int count = 1;
          if (this.appFacetHashtable.containsKey(apps[ib]))
          {
            count = this.appFacetHashtable.get(apps[ib]).intValue()+1;
            this.appFacetHashtable.remove(apps[ib]);
          }
          this.appFacetHashtable.put(apps[ib],count);
        }

        // remember guidename encountered for guide facets
        String guidename = module.getGuidename();
        // guidename is single-valued, so each reference adds exactly one guide count.
        int count = 1;
        if (this.guideFacetHashtable.containsKey(guidename))
        {
          count = this.guideFacetHashtable.get(guidename).intValue()+1;
          this.guideFacetHashtable.remove(guidename);
        }
        this.guideFacetHashtable.put(guidename,count);

        // brands filter
        if (!module.matchesBrands(brandsFilter))
        {
          this.traceHandler.trace(3,"ProgramThread, doSearch : wrong brand(s)");
          continue;
        }

        // domains filter
        if (!module.matchesDomains(domainsFilter))
        {
          this.traceHandler.trace(3,"ProgramThread, doSearch : wrong domain(s)");
          continue;
        }

        // apps filter
        if (!module.matchesApps(appsFilter))
        {
          this.traceHandler.trace(3,"ProgramThread, doSearch : wrong app(s)");
          continue;
        }

        // guide filter
        if (!module.matchesGuidename(guideFilter))
        {
          this.traceHandler.trace(3,"ProgramThread, doSearch : wrong guide "+module.getGuidename()+" vs "+guideFilter);
          continue;
        }

        // accept document
        this.traceHandler.trace(3,"ProgramThread, doSearch : accept ratedReference : "+ratedReference.getId());
        // Adds the tier bonus from delta to the summed rate; buildOutput lists this map in
        // descending key order.
        queryResultTreeMap.add(reference,String.valueOf(rateValue+delta));
      }
    }
    this.showStatus("Aggregating result for query ["+decodedQuery+"] took "+((System.currentTimeMillis()-lastTime)/1000.000)+" second(s)");
    lastTime = System.currentTimeMillis();

    // Drops the leading space and the trailing " AND". For example " foo AND bar AND" becomes "foo
    // AND bar". An empty usedquery gives an empty string.
    String usedQuery = usedquery.toString().trim();
    if (usedQuery.endsWith(" AND")) usedQuery = usedQuery.substring(0,usedQuery.length()-4);
    this.traceHandler.trace(2,"ProgramThread, doSearch : usedquery = ["+usedQuery+"]");

    // VIEW comes from the program's context, not this instance's. buildOutput appends the JSON
    // body after the marker line already in output.
    this.buildOutput(this.searchPatternSet,brandsFilter,usedQuery,output,queryResultTreeMap,page,rpp,glossary_def
                    ,this.program.contextHashtable.get("VIEW"),siteFilter);

    this.traceHandler.trace(2,"ProgramThread, doSearch : "+output);

    this.showStatus("Building output for query ["+decodedQuery+"] took "+((System.currentTimeMillis()-lastTime)/1000.000)+" second(s)");
    this.showStatus("Search transaction for query ["+decodedQuery+"] took "+((System.currentTimeMillis()-initTime)/1000.000)+" second(s)");

    return output;
  } // doSearch

  /**
   * Joins the running result tiers with one more term's hits and returns a new array one tier
   * longer; the input array itself is not written to. pattern must exist in program.wordHashtable,
   * because its rated-reference hashtable is read directly. In AND mode only tier 0 is read and
   * only the new tier 0 is filled.
   */
  public RatedReferenceTreeMap[] mergeLists(RatedReferenceTreeMap[] queryResultTreeMaps
  , RatedReferenceTreeMap patternReferenceTreeMap, String pattern, boolean ormode, String contextscopeFilter, String siteFilter, String moduleFilter)
  {
    // The per-tier sizes are gathered only for tracing.
    int referenceCount = queryResultTreeMaps.length;
    int referenceCounts[] = new int[referenceCount];
    int i = 0;
    for (RatedReferenceTreeMap queryResultTreeMap : queryResultTreeMaps)
    {
      referenceCounts[i] = queryResultTreeMap.size();
      this.traceHandler.trace(2,"ProgramThread, mergeLists : referenceCounts["+i+"] = "+referenceCounts[i]);
      i += 1;
    }

    int newoneCount = patternReferenceTreeMap.size();
    this.traceHandler.trace(2,"ProgramThread, mergeLists : new pattern count = "+newoneCount);

    // new merged results

    RatedReferenceTreeMap[] newresults = new RatedReferenceTreeMap[referenceCount+1];
    for (int ir=0;ir<=referenceCount;ir++)
      newresults[ir] = new RatedReferenceTreeMap();

    // AND mode keeps a tier-0 reference only if the term also points to it, and sums the two
    // rates; for example 2.0 + 1.25 gives 3.25.
    if (!ormode)
    {
      this.traceHandler.trace(2,"ProgramThread, mergeLists : handle queryResultTreeMaps[0]...");
      NavigableMap<String,RatedReference> descendingMap1 = queryResultTreeMaps[0].descendingMap();
      boolean found = false;

      for (String key : descendingMap1.keySet())
      {
        RatedReference ratedReference1 = descendingMap1.get(key);
        String refid1 = ratedReference1.getRefid();
        float rateValue1 = ratedReference1.getRateValue();

        this.traceHandler.trace(3, "ProgramThread, mergeLists : search [" + refid1 + "] rate [" + rateValue1 + "] in patternReferenceTreeMap");

        RatedReference ratedReference2 = this.program.wordHashtable.get(pattern).getRatedReferenceHashtable().get(refid1);

        if (ratedReference2 != null)
        {
          rateValue1 += ratedReference2.getRateValue();
          this.traceHandler.trace(3, "ProgramThread, mergeLists : found, new rate " + rateValue1);
          newresults[0].add(this.program.referenceHashtable.get(refid1), String.valueOf(rateValue1));
        }
        else
        {
          this.traceHandler.trace(3, "ProgramThread, mergeLists : not found");
        }
      }
    }
    else
    {
      // copy of new pattern result list to flag references found or not
      RatedReferenceTreeMap copyTreeMap = new RatedReferenceTreeMap();
      // In OR mode copyTreeMap starts as every hit of the new term. Each hit found in an existing
      // tier is removed from it, so what remains are documents new to the result.
      copyTreeMap.putAll(patternReferenceTreeMap);

      // Walks tiers 0 through referenceCount-2. A reference the term also hits stays in its tier
      // with summed rates. One it misses drops to the next tier, which lowers its final bonus by
      // 1000.
      for (int ir=0;ir<referenceCount-1;ir++)
      {
        this.traceHandler.trace(2,"ProgramThread, mergeLists : handle queryResultTreeMaps["+ir+"]...");
        NavigableMap<String,RatedReference> descendingMap1 = queryResultTreeMaps[ir].descendingMap();
        boolean found = false;

        for (String key : descendingMap1.keySet())
        {
          RatedReference ratedReference1 = descendingMap1.get(key);
          String refid1 = ratedReference1.getRefid();
          float rateValue1 = ratedReference1.getRateValue();

          this.traceHandler.trace(3, "ProgramThread, mergeLists : search [" + refid1 + "] rate [" + rateValue1 + "] in patternReferenceTreeMap");

          RatedReference ratedReference2 = this.program.wordHashtable.get(pattern).getRatedReferenceHashtable().get(refid1);

          if (ratedReference2 != null)
          {
            rateValue1 += ratedReference2.getRateValue();
            copyTreeMap.remove(ratedReference2.getId());
            this.traceHandler.trace(3, "ProgramThread, mergeLists : found, new rate " + rateValue1);
            newresults[ir].add(this.program.referenceHashtable.get(refid1), String.valueOf(rateValue1));
          }
          else
          {
            this.traceHandler.trace(3, "ProgramThread, mergeLists : not found");

            // add it to the next one

            newresults[ir + 1].add(this.program.referenceHashtable.get(refid1), String.valueOf(rateValue1));
          }
        }
      } // for
      // now add all references which remain to the last list

      this.traceHandler.trace(2,"ProgramThread, mergeLists : add remaining references...");

      NavigableMap<String, RatedReference> descendingMap2 = copyTreeMap.descendingMap();

      // Leftover new hits go into the last tier with their own rate. They get the contextscope,
      // site and module checks first, since they were never filtered before.
      for (String key : descendingMap2.keySet())
      {
        RatedReference ratedReference = descendingMap2.get(key);
        String refid = ratedReference.getRefid();
        String rate = ratedReference.getRate();
        // now finish evaluation : take off document rejected by the filters
        Reference reference = this.program.referenceHashtable.get(refid);

        // retrieve parent module
        String refModule = reference.getId().substring(0, reference.getId().indexOf("/"));
        Module module = this.program.moduleHashtable.get(refModule);

        // module contextscope must match contextscope filter
        if (!module.matchesContextscope(contextscopeFilter))
        {
          this.traceHandler.trace(3,"ProgramThread, mergeLists : reject ratedReference : "+ratedReference.getId());
          continue;
        }

        // module site must match site filter
        if (!module.matchesSite(siteFilter))
        {
          this.traceHandler.trace(3,"ProgramThread, mergeLists : reject ratedReference : "+ratedReference.getId());
          continue;
        }

        if (!moduleFilter.equals("all") && moduleFilter.indexOf(refModule)<0)
        {
          this.traceHandler.trace(3,"ProgramThread, mergeLists : reject ratedReference : "+ratedReference.getId());
          continue;
        }
        newresults[referenceCount].add(reference,rate);
      }
    } // else (ormode)

    // The new tier sizes are computed only for tracing.
    int newreferenceCounts[] = new int[referenceCount+1];
    i = 0;
    for (RatedReferenceTreeMap newresult : newresults)
    {
      newreferenceCounts[i] = newresult.size();
      this.traceHandler.trace(2,"ProgramThread, mergeLists : newreferenceCounts["+i+"] = "+newreferenceCounts[i]);
      i += 1;
    }

    return newresults;
  } // mergeLists

  /**
   * Forwards a progress message to the owning Program. doSearch sends one per stage with elapsed
   * seconds; 1234 ms is shown as 1.234.
   */
  public void showStatus(String message)
  {
    this.program.showStatus(message);
  }

  private static String jsonString(String value)
  {
    StringBuilder sb = new StringBuilder(value.length());
    for (int i=0;i<value.length();i++)
    {
      char c = value.charAt(i);
      switch (c)
      {
        case '"': sb.append("\\\""); break;
        case '\\': sb.append("\\\\"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        default:
          if (c < 0x20 || c == '<' || c == '>' || c == '&')
            sb.append(String.format("\\u%04x",(int)c));
          else
            sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Appends a fixed reply, whatever the query, with the same shape buildOutput produces: two
   * glossary items, two results and four facet groups. doSearch uses it for its test queries.
   */
  public void buildSampleOutput(StringBuilder output)
  {
    output.append("{");
    output.append(" \"entries\":\n");
    output.append("  [");
    output.append(" {");
    output.append(" \"subfeeds\":\n");
    output.append("      [");
    output.append(" {");
    output.append(" \"entries\":\n");
    output.append("          [");
    output.append(" { \"title\":\""); output.append("my glossary item 1 title"); output.append("\",\n");
    output.append("              \"metas\":{ \"description\":{ \"valuesAsString\":[ \""); output.append("My glossary item 1 description."); output.append("\"] } }\n");
    output.append("            },\n");
    output.append("            { \"title\":\""); output.append("my glossary item 2 title"); output.append("\",\n");
    output.append("              \"metas\":{ \"description\":{ \"valuesAsString\":[ \""); output.append("My glossary item 2 description."); output.append("\"] } }\n");
    output.append("            }\n");
    output.append("          ]\n");
    output.append("        },\n");
    output.append("        {");
    output.append(" \"totalResults\":1,\n");
    output.append("          \"usedQuery\":\"test\",\n");
    output.append("          \"lastPage\":1,\n");
    output.append("          \"entries\":\n");
    output.append("          [");
    output.append(" { ");
    output.append("\"title\":\"my result 1 title\",\n");
    output.append("              \"metas\":{");
    output.append(" \"text\":{ \"valuesAsString\":[\""); output.append("mytext"); output.append("\" ] },\n");
    output.append("                        \"description\":{ \"valuesAsString\":[ \""); output.append("mydescription"); output.append("\" ] },\n");
    output.append("                        \"file_path\":{ \"valuesAsString\":[ \""); output.append("file_path"); output.append("\" ] },\n");
    output.append("\t\t\t\t\t       \"brand_name\":{\n");
    output.append("\t\t\t\t\t\t       \"valuesAsString\":[\n");
    output.append("\t\t\t\t\t\t\t       \"mybrand_name1\",\n");
    output.append("\t\t\t\t\t\t\t       \"mybrand_name2\"\n");
    output.append("\t\t\t\t\t\t       ]\n");
    output.append("\t\t\t\t\t       },\n");
    output.append("\t        \t\t\t \"domain\":{\n");
    output.append("\t\t        \t\t\t \"valuesAsString\":[\n");
    output.append("\t\t        \t\t\t   \"mydomain\"\n");
    output.append("\t\t\t\t\t\t       ]\n");
    output.append("\t\t\t\t\t       },\n");
    output.append("\t\t      \t\t\t \"appname\":{\n");
    output.append("\t\t        \t\t\t \"valuesAsString\":[\n");
    output.append("\t\t\t      \t\t\t   \"myappname\"\n");
    output.append("\t\t\t\t\t\t       ]\n");
    output.append("\t\t\t\t\t       },\n");
    output.append("\t\t\t        \t \"guidename\":{\n");
    output.append("\t\t\t      \t\t   \"valuesAsString\":[\n");
    output.append("\t\t\t\t      \t\t   \"myguidename\"\n");
    output.append("\t\t\t\t\t\t       ]\n");
    output.append("\t\t\t\t\t       }\n");
    output.append("\t\t\t\t       }\n");
    output.append("\t\t\t       },\n");
    output.append("\t           {\n");
    output.append("\t\t\t         \"title\":\"my result 2 title\",\n");
    output.append("\t\t\t\t       \"metas\":{\n");
    output.append("\t\t\t\t         \"text\":{\n");
    output.append("\t\t\t\t\t\t       \"valuesAsString\":[\n");
    output.append("\t\t\t\t\t\t\t       \"mytext\"\n");
    output.append("\t\t\t\t\t\t       ]\n");
    output.append("\t\t\t\t\t       },\n");
    output.append("\t\t\t\t\t       \"description\":{\n");
    output.append("\t\t\t\t\t\t       \"valuesAsString\":[\n");
    output.append("\t\t\t\t\t\t\t       \"mydescription\"\n");
    output.append("\t\t\t\t\t\t       ]\n");
    output.append("\t\t\t\t\t       },\n");
    output.append("\t\t\t\t\t       \"file_path\":{\n");
    output.append("\t\t\t\t\t\t       \"valuesAsString\":[\n");
    output.append("\t\t\t\t\t\t\t       \"myfile_path\"\n");
    output.append("\t\t\t\t\t\t       ]\n");
    output.append("\t\t\t\t\t       },\n");
    output.append("\t\t\t\t\t       \"brand_name\":{\n");
    output.append("\t\t\t\t\t\t       \"valuesAsString\":[\n");
    output.append("\t\t\t\t\t\t\t       \"mybrand_name2\"\n");
    output.append("\t\t\t\t\t\t       ]\n");
    output.append("\t\t\t\t\t       },\n");
    output.append("\t        \t\t\t \"domain\":{\n");
    output.append("\t\t        \t\t\t \"valuesAsString\":[\n");
    output.append("\t\t        \t\t\t   \"mydomain\"\n");
    output.append("\t\t\t\t\t\t       ]\n");
    output.append("\t\t\t\t\t       },\n");
    output.append("\t\t      \t\t\t \"appname\":{\n");
    output.append("\t\t        \t\t\t \"valuesAsString\":[\n");
    output.append("\t\t\t      \t\t\t   \"myappname\"\n");
    output.append("\t\t\t\t\t\t       ]\n");
    output.append("\t\t\t\t\t       },\n");
    output.append("\t\t\t        \t \"guidename\":{\n");
    output.append("\t\t\t      \t\t   \"valuesAsString\":[\n");
    output.append("\t\t\t\t      \t\t   \"myguidename\"\n");
    output.append("\t\t\t\t\t\t       ]\n");
    output.append("\t\t\t\t\t       }\n");
    output.append("\t\t\t\t       }\n");
    output.append("\t\t\t\t     }\n");
    output.append("\t         ],\n");
    // The four sample facet groups use the same description keys as buildOutput: brand_name,
    // doc_domain, doc_appname and doc_guidename.
    output.append("\t\t       \"facets\":[\n");
    output.append("\t           {\n");
    output.append("\t\t\t         \"categories\":[\n");
    output.append("\t\t\t           {\n");
    output.append("\t\t\t             \"count\":598,\n");
    output.append("\t\t\t             \"description\":\"mybrand_name1\"\n");
    output.append("\t\t\t           },\n");
    output.append("\t\t\t           {\n");
    output.append("\t\t\t             \"count\":92,\n");
    output.append("\t\t\t             \"description\":\"mybrand_name2\"\n");
    output.append("\t\t\t           }\n");
    output.append("\t\t\t         ],\n");
    output.append("\t\t\t         \"description\":\"brand_name\"\n");
    output.append("\t\t\t       },\n");
    output.append("\t           {\n");
    output.append("\t\t\t         \"categories\":[\n");
    output.append("\t\t\t           {\n");
    output.append("\t\t\t             \"count\":598,\n");
    output.append("\t\t\t             \"description\":\"Functional Plastic Parts\"\n");
    output.append("\t\t\t           },\n");
    output.append("\t\t\t           {\n");
    output.append("\t\t\t             \"count\":92,\n");
    output.append("\t\t\t             \"description\":\"Domain2\"\n");
    output.append("\t\t\t           }\n");
    output.append("\t\t\t         ],\n");
    output.append("\t\t\t         \"description\":\"doc_domain\"\n");
    output.append("\t\t\t       },\n");
    output.append("\t           {\n");
    output.append("\t\t\t         \"categories\":[\n");
    output.append("\t\t\t           {\n");
    output.append("\t\t\t             \"count\":598,\n");
    output.append("\t\t\t             \"description\":\"3D Modeling Core\"\n");
    output.append("\t\t\t           },\n");
    output.append("\t\t\t           {\n");
    output.append("\t\t\t             \"count\":92,\n");
    output.append("\t\t\t             \"description\":\"App2\"\n");
    output.append("\t\t\t           }\n");
    output.append("\t\t\t         ],\n");
    output.append("\t\t\t         \"description\":\"doc_appname\"\n");
    output.append("\t\t\t       },\n");
    output.append("\t           {\n");
    output.append("\t\t\t         \"categories\":[\n");
    output.append("\t\t\t           {\n");
    output.append("\t\t\t             \"count\":598,\n");
    output.append("\t\t\t             \"description\":\"3D Modeling Core User Guide\"\n");
    output.append("\t\t\t           },\n");
    output.append("\t\t\t           {\n");
    output.append("\t\t\t             \"count\":92,\n");
    output.append("\t\t\t             \"description\":\"Guide2\"\n");
    output.append("\t\t\t           }\n");
    output.append("\t\t\t         ],\n");
    output.append("\t\t\t         \"description\":\"doc_guidename\"\n");
    output.append("\t\t\t       }\n");
    output.append("\t\t\t\t   ]\n");
    output.append("\t\t\t   }\n");
    output.append("\t\t\t ]\n");
    output.append("\t\t }\n");
    output.append("  ]\n");
    output.append("}\n");
  } // buildSampleOutput

  /**
   * Writes the JSON body. entries[0].subfeeds holds a glossary feed first, then a result feed with
   * totalResults, usedQuery, lastPage, one page of entries and the facets. The facet counts come
   * from the instance tables filled by doSearch.
   */
  public void buildOutput(SearchPatternSet searchPatternSet, String brandsFilter, String usedQuery, StringBuilder output, RatedReferenceTreeMap queryResultTreeMap
  , String page, String rpp, String glossary_def, String view, String siteFilter)
  {
    output.append("{");
    output.append(" \"entries\":\n");
    output.append("  [");
    output.append(" {");
    output.append(" \"subfeeds\":\n");
    output.append("      [");
    output.append(" {");
    output.append(" \"entries\":\n");
    output.append("          [");
    // glossary items
    // skipped for DSSIMULIA_Established, Composer and AUTOSAR sites
    if (!siteFilter.equals("DSSIMULIA_Established")
    && !siteFilter.contains("Composer")
    && !siteFilter.equals("AUTOSAR"))
    {
      // firstGlossRef controls the separators: the first match opens with " { " and each later one
      // is preceded by ",\n", so no comma trails. Items follow Hashtable enumeration order, which
      // Hashtable leaves undefined.
      boolean firstGlossRef = true;
      Enumeration<String> glossRefEnum = this.program.glossRefHashtable.keys();
      while (glossRefEnum.hasMoreElements())
      {
        String key = glossRefEnum.nextElement();
        GlossRef glossRef = this.program.glossRefHashtable.get(key);
        String title = glossRef.getTerm();
        String fullpath = glossRef.getFullpath();
        String description = this.nlsHandler.getText("NoDescription");

        boolean found = false;
        // With no glossary_def, a term matches when a quoted query, or failing that a plain search
        // term, matches it and its brands pass brandsFilter. A brand mismatch on one pattern does
        // not stop a later pattern from matching.
        if (glossary_def.length()<=0)
        {
          for (String pattern:searchPatternSet.getQuotedSearchQueries())
          {
            if (glossRef.matchesPattern(pattern))
            {
              if (!glossRef.matchesBrands(brandsFilter))
              {
                traceHandler.trace(3,"ProgramThread, buildOutput : wrong brand(s), reject glossary ref : "+ title);
              }
              else
              {
                found = true;
              }
            }
            if (found)
            {
              break;
            }
          }
          if (!found)
          {
            Iterator iterator = searchPatternSet.getSearchTerms().iterator();
            while (iterator.hasNext())
            {
              String pattern = (String) iterator.next();
              if (glossRef.matchesPattern(pattern))
              {
                if (!glossRef.matchesBrands(brandsFilter))
                {
                  traceHandler.trace(3, "ProgramThread, buildOutput : wrong brand(s), reject glossary ref : " + title);
                }
                else
                {
                  found = true;
                }
              }
              if (found)
              {
                break;
              }
            }
          }
        }

        // try to replace dashes (-) by spaces
        else if (glossRef.getTerm().equalsIgnoreCase(glossary_def.replaceAll("-"," ")))
        {
          // With glossary_def given, the term must equal it, ignoring case, after dashes become
          // spaces; "finite-element" matches "Finite Element". brandsFilter is not checked on this
          // path.
          found = true;
        }

        if (found)
        {
          traceHandler.trace(2,"ProgramThread, buildOutput : matches glossary ref "+title);

          // get description
          GlossaryRetrieveInformations glossaryRetrieveInformations = new GlossaryRetrieveInformations(this.traceHandler,fullpath);
          // The description is the NLS "NoDescription" text until a match replaces it with the
          // text GlossaryRetrieveInformations returns for fullpath.
          description = glossaryRetrieveInformations.getGlossaryDefine();

          // add brands to title
          String[] brands = glossRef.getBrands();
          // Brands are added in parentheses unless the first one equals the NLS "module.brand.all"
          // text; term "Mesh" with brands A and B becomes "Mesh (A B)". An empty brand list adds
          // nothing.
          if ((brands.length>0)
          && (!brands[0].equalsIgnoreCase(nlsHandler.getText("module.brand.all"))))
          {
            title = title + " (";
            boolean firstbrand = true;
            for (String brand:brands)
            {
              if (!firstbrand)
                title = title + " ";
              else
                firstbrand = false;
              title = title + brand;
            }
            title = title + ")";
          }

          if (firstGlossRef)
          {
            output.append(" { \"title\":\"");
            firstGlossRef = false;
          }
          else
          {
            output.append(",\n");
            output.append("            { \"title\":\"");
          }
          output.append(title);
          output.append("\",\n");
          output.append("              \"metas\":{ \"description\":{ \"valuesAsString\":[ \"");
          output.append(description);
          output.append("\"] } }\n");
          output.append("            }");
        }
      }
    }
    // Closes the glossary feed; if nothing matched, its entries array is empty.
    output.append("\n");
    output.append("          ]\n");
    output.append("        },\n");
    output.append("        {");

    // output summary

    int resultCount = queryResultTreeMap.size();
    output.append(" \"totalResults\":"); output.append(String.valueOf(resultCount)); output.append(",\n");
    output.append("          \"usedQuery\":\""); output.append(jsonString(usedQuery)); output.append("\",\n");
    // rpp must be a positive integer string: 0 makes the division throw ArithmeticException, and
    // non-digits make parseInt throw NumberFormatException. lastPage rounds up, so 25 results at
    // 10 per page give 3.
    int rppNum = Integer.parseInt(rpp);
    int pageCount = resultCount/rppNum;
    if (resultCount%rppNum!=0) pageCount += 1;
    output.append("          \"lastPage\":"); output.append(String.valueOf(pageCount)); output.append(",\n");

    // output result per page

    output.append("          \"entries\":\n");
    output.append("          [");
    int pageNum = Integer.parseInt(page);
    this.traceHandler.trace(2,"ProgramThread, buildOutput : page="+page+", rpp="+rpp);
    this.traceHandler.trace(2,"ProgramThread, buildOutput : pageNum="+pageNum+", rppNum="+rppNum);
    // Pages and positions are both 1-based. Page 2 at 10 per page covers 11 to 20, and page 3 of
    // 25 results is cut to 21 to 25. A page past the end gives firstResult above lastResult and an
    // empty array.
    int firstResult = rppNum * (pageNum-1)+1;
    int lastResult = rppNum * pageNum;
    if (lastResult > resultCount) lastResult = resultCount;
    this.traceHandler.trace(2,"ProgramThread, buildOutput : firstResult="+firstResult+", lastResult="+lastResult);
    NavigableMap<String, RatedReference> descendingMap = queryResultTreeMap.descendingMap();
    int counter = 0;
    // Walks the whole result map in descending order, counting positions, skipping those before
    // the page and stopping after it.
    for (String key : descendingMap.keySet())
    {
      counter += 1;
      if (counter < firstResult) continue;
      if (counter > lastResult) break;

      this.traceHandler.trace(2,"ProgramThread, buildOutput : counter "+counter);

      RatedReference ratedReference = descendingMap.get(key);
      this.traceHandler.trace(2,"ProgramThread, buildOutput : result "+ratedReference.getId());
      // retrieve informations to generate outputs
      String myfile_path = ratedReference.getRefid();
      Reference reference = this.program.referenceHashtable.get(myfile_path);
      String mytitle = reference.getTitle();

      // retrieve parent module
      String refModule = reference.getId().substring(0,reference.getId().indexOf("/"));
      Module module = this.program.moduleHashtable.get(refModule);
      String myguidename = module.getGuidename();
      String[] brands = module.getBrands();
      int brandsCount = brands.length;
      String[] domains = module.getDomains();
      int domainsCount = domains.length;
      String[] appnames = module.getAppnames();
      int appnamesCount = appnames.length;

      String myidentifier = reference.getId().substring(reference.getId().indexOf("/")+1);
      String mydescription = "no description";
      String mytext = "no chunks";
      boolean caaFlag = false;
      int displayMode = 201;
      String myextension = "";
      StringPointer myfile_pathStrPtr = new StringPointer();
      myfile_pathStrPtr.setStr(myfile_path);
      myextension = myfile_path.substring(myfile_path.lastIndexOf(".")+1);
      // Two separate DocRetrieveInformations objects supply the short description and the text
      // chunks for the search patterns. They replace the "no description" and "no chunks"
      // defaults.
      mydescription = new DocRetrieveInformations(this.traceHandler,this.nlsHandler,myfile_pathStrPtr,caaFlag).getShortDesc();
      mytext = new DocRetrieveInformations(this.traceHandler,this.nlsHandler,myfile_pathStrPtr,caaFlag).getChunks(searchPatternSet);

      // The entry at firstResult has no indent and the one at lastResult no trailing comma, so
      // commas fall only between entries.
      if (counter==firstResult)
        output.append(" { \"title\":\"");
      else
        output.append("            { \"title\":\"");
      output.append(mytitle);
      output.append("\",\n");
      output.append("              \"metas\":{");
      // The text meta is left out when no chunks come back, and description then opens the metas.
      if (mytext.length()>0)
      {
        output.append(" \"text\":{ \"valuesAsString\":[ \""); output.append(mytext); output.append("\" ] },\n");
      }
      output.append("                        \"description\":{ \"valuesAsString\":[ \""); output.append(mydescription); output.append("\" ] },\n");
      output.append("                        \"file_path\":{ \"valuesAsString\":[ \""); output.append(myfile_path); output.append("\" ] },\n");
      // The brand, domain and app-name arrays are each written only when non-empty, with values
      // joined by "\",\"" into one array of strings. guidename is always written and closes the
      // metas.
      if (brandsCount>0)
      {
        output.append("                        \"brand_name\":{ \"valuesAsString\":[ \"");
        boolean firstbrand = true;
        for (String brand:brands)
        {
          if (!firstbrand)
            output.append("\",\"");
          else
            firstbrand = false;
          output.append(brand);
        }
        output.append("\" ] },\n");
      }
      if (domainsCount>0)
      {
        output.append("                        \"domain\":{ \"valuesAsString\":[ \"");
        boolean firstdomain = true;
        for (String domain:domains)
        {
          if (!firstdomain)
            output.append("\",\"");
          else
            firstdomain = false;
          output.append(domain);
        }
        output.append("\" ] },\n");
      }
      if (appnamesCount>0)
      {
        output.append("                        \"appname\":{ \"valuesAsString\":[ \"");
        boolean firstappname = true;
        for (String appname:appnames)
        {
          if (!firstappname)
            output.append("\",\"");
          else
            firstappname = false;
          output.append(appname);
        }
        output.append("\" ] },\n");
      }
      output.append("                        \"guidename\":{ \"valuesAsString\":[ \""); output.append(myguidename); output.append("\" ] }\n");
      output.append("                     }\n");
      if (counter==lastResult)
      {
        output.append("            }\n");
      }
      else
      {
        output.append("            },\n");
      }
    } // next(key)
    output.append("          ],\n");
    // generate facets
    output.append("          \"facets\":\n");
    output.append("          [");
    // Facets appear only when VIEW is "product". The brand group is also left out for the
    // DSSIMULIA_Established, Composer and AUTOSAR sites, the domain and app groups only for
    // Composer and AUTOSAR, and the guide group is kept for every site.
    if ((view.equals("product"))
    && !siteFilter.equals("DSSIMULIA_Established")
    && !siteFilter.contains("Composer")
    && !siteFilter.equals("AUTOSAR"))
    {
      output.append(" {");
      output.append(" \"categories\":\n");
      output.append("              [");

      // The tree map is filled from names and counts and read in descending key order. Its values
      // are the names, and each count is read back from the facet table by name.
      RatedFilterTreeMap brandFilterTreeMap = new RatedFilterTreeMap();
      Enumeration<String> brandFilterEnum = this.brandFacetHashtable.keys();
      while (brandFilterEnum.hasMoreElements())
      {
        String key = brandFilterEnum.nextElement();
        int count = this.brandFacetHashtable.get(key).intValue();
        brandFilterTreeMap.add(key,count);
      }
      // firstElement writes "},\n" only between categories and a single "}" after the last, so an
      // empty table gives an empty categories array.
      boolean firstElement = true;
      NavigableMap<String, String> brandDescendingMap = brandFilterTreeMap.descendingMap();
      for (String key : brandDescendingMap.keySet())
      {
        String brand = brandDescendingMap.get(key);
        int count = this.brandFacetHashtable.get(brand).intValue();
        if (firstElement)
        {
          firstElement = false;
        }
        else
        {
          output.append("},\n               ");
        }
        output.append(" {\"count\":");
        output.append(String.valueOf(count));
        output.append(",\"description\":\"");
        output.append(brand);
        output.append("\"");
      }
      if (!firstElement) output.append("}\n");

      output.append("              ],\n");
      output.append("              \"description\":\"brand_name\"\n");
      // Each group before the guide group ends with "},". In product view the guide group always
      // follows it.
      output.append("            },\n");
    }
    if ((view.equals("product"))
    && !siteFilter.contains("Composer")
    && !siteFilter.equals("AUTOSAR"))
    {
      output.append("            {");
      output.append(" \"categories\":\n");
      output.append("              [");

      // Built the same way as the brand group, over the domain counts.
      RatedFilterTreeMap domainFilterTreeMap = new RatedFilterTreeMap();
      Enumeration<String> domainFilterEnum = this.domainFacetHashtable.keys();
      while (domainFilterEnum.hasMoreElements())
      {
        String key = domainFilterEnum.nextElement();
        int count = this.domainFacetHashtable.get(key).intValue();
        domainFilterTreeMap.add(key,count);
      }
      boolean firstElement = true;
      NavigableMap<String, String> domainDescendingMap = domainFilterTreeMap.descendingMap();
      for (String key : domainDescendingMap.keySet())
      {
        String domain = domainDescendingMap.get(key);
        int count = domainFacetHashtable.get(domain).intValue();
        if (firstElement)
        {
          firstElement = false;
        }
        else
        {
          output.append("},\n               ");
        }
        output.append(" {\"count\":");
        output.append(String.valueOf(count));
        output.append(",\"description\":\"");
        output.append(domain);
        output.append("\"");
      }
      if (!firstElement) output.append("}\n");

      output.append("              ],\n");
      output.append("              \"description\":\"doc_domain\"\n");
      output.append("            },\n");
    }
    if ((view.equals("product"))
    && !siteFilter.contains("Composer")
    && !siteFilter.equals("AUTOSAR"))
    {
      output.append("            {");
      output.append(" \"categories\":\n");
      output.append("              [");

      // Built the same way as the brand group, over the app-name counts.
      RatedFilterTreeMap appFilterTreeMap = new RatedFilterTreeMap();
      Enumeration<String> appFilterEnum = this.appFacetHashtable.keys();
      while (appFilterEnum.hasMoreElements())
      {
        String key = appFilterEnum.nextElement();
        int count = this.appFacetHashtable.get(key).intValue();
        appFilterTreeMap.add(key,count);
      }
      boolean firstElement = true;

      NavigableMap<String, String> appDescendingMap = appFilterTreeMap.descendingMap();
      for (String key : appDescendingMap.keySet())
      {
        String app = appDescendingMap.get(key);
        int count = this.appFacetHashtable.get(app).intValue();
        if (firstElement)
        {
          firstElement = false;
        }
        else
        {
          output.append("},\n               ");
        }
        output.append(" {\"count\":");
        output.append(String.valueOf(count));
        output.append(",\"description\":\"");
        output.append(app);
        output.append("\"");
      }
      if (!firstElement) output.append("}\n");

      output.append("              ],\n");
      output.append("              \"description\":\"doc_appname\"\n");
      output.append("            },\n");
    }
    if (view.equals("product"))
    {
      output.append("            {");
      output.append(" \"categories\":\n");
      output.append("              [");

      RatedFilterTreeMap guideFilterTreeMap = new RatedFilterTreeMap();
      Enumeration<String> guideFilterEnum = this.guideFacetHashtable.keys();
      while (guideFilterEnum.hasMoreElements())
      {
        String key = guideFilterEnum.nextElement();
        int count = this.guideFacetHashtable.get(key).intValue();
        guideFilterTreeMap.add(key,count);
      }
      boolean firstElement = true;
      NavigableMap<String, String> guideDescendingMap = guideFilterTreeMap.descendingMap();
      for (String key : guideDescendingMap.keySet())
      {
        String guide = guideDescendingMap.get(key);
        int count = this.guideFacetHashtable.get(guide).intValue();
        if (firstElement)
        {
          firstElement = false;
        }
        else
        {
          output.append("},\n               ");
        }
        output.append(" {\"count\":");
        output.append(String.valueOf(count));
        output.append(",\"description\":\"");
        output.append(guide);
        output.append("\"");
      }
      if (!firstElement) output.append("}\n");

      output.append("              ],\n");
      output.append("              \"description\":\"doc_guidename\"\n");
      // The guide group is the last facet, so it takes no comma and also closes the facets array
      // and the result feed.
      output.append("            }\n");
      output.append("          ]\n");
      output.append("        }\n");
    }
    else
    {
      // Outside product view the facets array stays empty and the result feed is closed here.
      output.append("          ]\n");
      output.append("        }\n");
    }

    // Closes the subfeeds array, the single outer entry, the entries array and the top-level
    // object.
    output.append("      ]\n");
    output.append("    }\n");
    output.append("  ]\n");
    output.append("}\n");
  } // buildOutput
}
