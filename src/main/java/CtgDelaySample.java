import com.rallanix.kwe.workanalysis.CtgDelayPluginInterface;

public class CtgDelaySample implements CtgDelayPluginInterface {

	/**
	 * Builds the minor delay name from the program name and, when a commarea is given, appends
	 * "/" followed by the commarea read as ASCII text.
	 */
	public String getMinorDelay(String _Parent, String _Server, String _Program, byte[] _Commarea, int _CommareaLen)
			throws Exception 
		{
			String delayname="";
			if (_Program != null) delayname= _Program;
			String carea="";
			// The first _CommareaLen bytes of the commarea are decoded. A null program with a
			// commarea gives "/" followed by the text.
			if ( _Commarea != null && _CommareaLen>0) {
				carea=new String(_Commarea, 0, _CommareaLen, "ASCII");
				delayname=delayname.concat("/");  //separator
				delayname=delayname.concat(carea);
			}
			return delayname;		
			
	}
}
