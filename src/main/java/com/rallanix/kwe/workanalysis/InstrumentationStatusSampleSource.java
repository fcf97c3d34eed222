/*
 * Turns the results of code instrumentation into samples of type 67, one for each instrumented
 * method. Each sample records the class and method kinds, the kind of instrumentation applied,
 * whether the class defines an activation variable and whether the class is currently active. The
 * iterator of results is stored at construction and consumed by returnSamples. Results already
 * read are not revisited, so a later call sends only results that come after them.
 */
package com.rallanix.kwe.workanalysis;

import com.rallanix.kwe.instrument.CodeInstrumenterResult;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

class InstrumentationStatusSampleSource implements SampleSource
{
    private Iterator CodeInstrumenterResultIterator;    
    
    /**
     * This nested class shadows the package's Sample class of the same name, which is why the
     * superclass is named in full.
     */
    private class Sample extends com.rallanix.kwe.workanalysis.Sample
    {
        private CodeInstrumenterResult.InstrumentedMethod MethodInstrumentationResultObject;
        private CodeInstrumenterResult CodeInstrumeterResultObject;
        
        private Sample(CodeInstrumenterResult _ResultObject,CodeInstrumenterResult.InstrumentedMethod _MethodResultObject)
        {
            // The interval time is fixed at 0 because these samples describe the instrumentation
            // state rather than a collection interval.
            super(0);
            CodeInstrumeterResultObject = _ResultObject;
            MethodInstrumentationResultObject = _MethodResultObject;
        }
    
        public int getSampleType() {return 67;}
    
        protected void buildSample() throws IOException
        {
            defineNumericField(4,BackgroundThread.getCurrentProcessId());
            
            defineNumericField(1211,
                    CodeInstrumeterResultObject.getSystemOrUserClassType());
            
            defineNumericField(1212,
                    CodeInstrumeterResultObject.getClassType());
            
            defineNumericField(1213,
                  MethodInstrumentationResultObject.getMethodType());
          
            defineNumericField(1214,            
                    MethodInstrumentationResultObject.getTypeOfInstrumentationPerformed());
            
            int ClassActivationVariableDefined = 0;
            
            // The boolean is encoded as 1 or 0 because only numeric fields are defined.
            if (CodeInstrumeterResultObject.isClassActivationVariableDefined())
                ClassActivationVariableDefined = 1;
            defineNumericField(1215,
                    ClassActivationVariableDefined);            
            int ClassIndex = CodeInstrumeterResultObject.getClassIndex();
            
            // The class index must lie within Collector.instrumentedClassIsActive, otherwise the
            // array lookup throws.
            defineNumericField(1216,Collector.instrumentedClassIsActive[ClassIndex]);

            defineStringField(1210,
                    CodeInstrumeterResultObject.getMatchingName());
            defineStringField(10,
                    CodeInstrumeterResultObject.getAbbreviatedClassName());
            defineStringField(11,
                    MethodInstrumentationResultObject.getMethodName());
            defineStringField(320,
                    MethodInstrumentationResultObject.getMethodSignature());
        }
    }
    
    
    InstrumentationStatusSampleSource(Iterator _CodeInstrumenterResultIterator)
    {
        CodeInstrumenterResultIterator = _CodeInstrumenterResultIterator;
    }
    
    public void returnSamples(CollectedDataHandler _Handler,int _IntervalTime,Request _Request) throws SampleCollectionInterrupted
    {
        try
        {
            while (CodeInstrumenterResultIterator.hasNext())
            {
                CodeInstrumenterResult NextResult = (CodeInstrumenterResult) CodeInstrumenterResultIterator.next();
                
                List ListOfInstrumentedMethods = NextResult.getInstrumentedMethods();
                
                // A result with no method list is skipped and yields no samples.
                if (ListOfInstrumentedMethods != null)
                    for (Iterator InstrumentedMethodIterator = ListOfInstrumentedMethods.iterator();InstrumentedMethodIterator.hasNext();)
                    {
                        CodeInstrumenterResult.InstrumentedMethod NextInstrumentedMethod = (CodeInstrumenterResult.InstrumentedMethod) InstrumentedMethodIterator.next();
                        _Handler.handleSamples(new Sample(NextResult,NextInstrumentedMethod));
                    }
            }
        }
        catch (SampleCollectionInterrupted _SCI)
        {
            // An interruption is passed on to the caller. Any other error is only logged, and the
            // iterator stays past the results already sent, so they are not sent again.
            throw _SCI;
        }
        catch (Throwable _Ex)
        {
            if (Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog("Exception " + _Ex.toString()+" caught in InstrumentationStatusSampleSource.returnSamples()");
                _Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
            }
        }
    }
}
