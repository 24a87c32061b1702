/*
 * Polls SNMP GET values from one agent and encodes each poll as a binary record in the inherited
 * buffer. initialStatistic must run first: it parses the requested statistic ids into a single GET
 * PDU and records which id each OID belongs to. poll then sends that PDU once per tick through
 * pollStatistics. Some ids expand into several OIDs whose answers are combined into one value, so
 * the response bindings are read in the order they were added, and writeValue turns most counters
 * into differences by using lastValues, which persists between polls.
 */
package telleRa;

import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Polls a set of SNMP GET values and writes them into buffer as one record per tick: a 4-byte
 * timestamp, then a 2-byte id and a 4-byte value per statistic, then two 0xff bytes.
 */
public class Pet228Statistic extends MonitorPollThread
{
	static HashMap<Integer, String> OID_MAP = new HashMap<Integer, String>();
	/**
	 * Created by the first initialStatistic call and reused after that; while it is null, poll
	 * writes a record with no statistics.
	 */
	PDU pdu = null;
	public HashMap<String, Integer> indexByOid = new HashMap<String, Integer>();
	/**
	 * Holds the last raw value for each statistic id across polls, so that differences can be
	 * computed.
	 */
	public HashMap<Integer, Long> lastValues = new HashMap<Integer, Long>();
	Snmp snmp;
	
	CommunityTarget target;// 团体名为public
	// statistic id -> SNMP OID
	static{
		OID_MAP.put(11, "1.3.6.1.4.1.311.1.7.3.1.17.0");
		OID_MAP.put(110, "1.3.6.1.4.1.311.1.7.3.1.18.0");
		OID_MAP.put(111, "1.3.6.1.4.1.311.1.7.3.1.19.0");
		OID_MAP.put(112, "1.3.6.1.4.1.311.1.7.3.1.20.0");
		OID_MAP.put(113, "1.3.6.1.4.1.311.1.7.3.1.21.0");
		OID_MAP.put(114, "1.3.6.1.4.1.311.1.7.3.1.22.0");
		OID_MAP.put(115, "1.3.6.1.4.1.311.1.7.3.1.23.0");
		OID_MAP.put(12, "1.3.6.1.4.1.311.1.7.3.1.13.0");
		OID_MAP.put(13, "1.3.6.1.4.1.311.1.7.3.1.14.0");
		OID_MAP.put(14, "1.3.6.1.4.1.311.1.7.3.1.15.0");
		OID_MAP.put(15, "1.3.6.1.4.1.311.1.7.3.1.16.0");
		OID_MAP.put(16, "1.3.6.1.4.1.311.1.7.3.1.3.0");
		OID_MAP.put(161, "1.3.6.1.4.1.311.1.7.3.1.4.0");
		OID_MAP.put(17, "1.3.6.1.4.1.311.1.7.3.1.1.0");
		OID_MAP.put(171, "1.3.6.1.4.1.311.1.7.3.1.2.0");
		
		OID_MAP.put(18, "1.3.6.1.4.1.311.1.7.3.1.6.0");
		OID_MAP.put(19, "1.3.6.1.4.1.311.1.7.3.1.5.0");
		OID_MAP.put(20, "1.3.6.1.4.1.311.1.7.3.1.7.0");
		
		OID_MAP.put(21, "1.3.6.1.4.1.311.1.7.3.1.9.0");
		OID_MAP.put(22, "1.3.6.1.4.1.311.1.7.3.1.8.0");
		OID_MAP.put(23, "1.3.6.1.4.1.311.1.7.3.1.10.0");
		OID_MAP.put(24, "1.3.6.1.4.1.311.1.7.3.1.26.0");
		OID_MAP.put(25, "1.3.6.1.4.1.311.1.7.3.1.25.0");
		OID_MAP.put(26, "1.3.6.1.4.1.311.1.7.3.1.24.0");
		
		OID_MAP.put(27, "1.3.6.1.4.1.311.1.7.3.1.27.0");
		OID_MAP.put(28, "1.3.6.1.4.1.311.1.7.3.1.28.0");
		OID_MAP.put(29, "1.3.6.1.4.1.311.1.7.3.1.29.0");
		OID_MAP.put(30, "1.3.6.1.4.1.311.1.7.3.1.30.0");
		OID_MAP.put(31, "1.3.6.1.4.1.311.1.7.3.1.31.0");
		OID_MAP.put(32, "1.3.6.1.4.1.311.1.7.3.1.32.0");
		OID_MAP.put(33, "1.3.6.1.4.1.311.1.7.3.1.33.0");
		OID_MAP.put(34, "1.3.6.1.4.1.311.1.7.3.1.35.0");
		OID_MAP.put(35, "1.3.6.1.4.1.311.1.7.3.1.34.0");
		OID_MAP.put(36, "1.3.6.1.4.1.311.1.7.3.1.36.0");
		OID_MAP.put(37, "1.3.6.1.4.1.311.1.7.3.1.39.0");
		OID_MAP.put(38, "1.3.6.1.4.1.311.1.7.3.1.40.0");
		OID_MAP.put(39, "1.3.6.1.4.1.311.1.7.3.1.41.0");
		OID_MAP.put(40, "1.3.6.1.4.1.311.1.7.3.1.42.0");
		OID_MAP.put(41, "1.3.6.1.4.1.311.1.7.3.1.43.0");
		OID_MAP.put(42, "1.3.6.1.4.1.311.1.7.3.1.44.0");
		OID_MAP.put(43, "1.3.6.1.4.1.311.1.7.3.1.45.0");
	}

	public Pet228Statistic(String ip, String port)
	{
		try
		{
			snmp = new Snmp(new DefaultUdpTransportMapping());
			snmp.listen();
			target = new CommunityTarget();
			target.setCommunity(new OctetString("public"));
			// In SNMP4J's numbering, version 1 is SNMPv2c; each request waits 3000 ms and is
			// retried once.
			target.setVersion(1);
			target.setAddress(new UdpAddress(ip + '/' + port));
			target.setTimeout(3000);
			target.setRetries(1);
		}
		catch (Exception e)
		{
			// The failure is logged rather than thrown, and target is left null.
			target = null;
			LogWriter.addMessage(LicenseChecker.currentShell.logModel, 0, "initial snmp (" + ip + ":" + port + ") failed, because " + e.getMessage());
			AnalysisLog.error(getMonitorName(), "public PET228():", e);
		}
	}
	@Override
	public synchronized void poll(int timeStamp) throws Exception
	{
		// Each poll starts a fresh record. When no statistics are configured, or when the request
		// returns nothing, the record holds only the 4-byte timestamp and the 0xff 0xff
		// terminator.
		buffer.reset();
		byte[] bytes = new byte[4];
		ByteFileUtil.putValue(timeStamp, 4, bytes, 0);
		buffer.write(bytes);
		
		if (pdu != null && pdu.size() > 0)
			pollStatistics();
		
		buffer.write(0xff);
		buffer.write(0xff);
	}
	/**
	 * pdu must already exist, which initialStatistic ensures before calling this; an id that is
	 * absent from OID_MAP passes null to the OID constructor.
	 */
	public void addOid(int oidID)
	{
		String oid = OID_MAP.get(oidID);
		pdu.add(new VariableBinding(new OID(oid)));
		indexByOid.put(oid, oidID);
	}
	@Override
	public synchronized boolean initialStatistic(String tasks)
	{
		try
		{
			// Only the text after the first '@' is parsed; when there is no '@', indexOf gives -1
			// and the whole string is used. Example: "x@11,16,5" adds 7 + 2 + 1 = 10 variable
			// bindings.
			tasks = tasks.substring(tasks.indexOf("@") + 1);
			StringTokenizer st = new StringTokenizer(tasks.trim(), ",");
			int ID;
			if (pdu == null)
			{
				pdu = new PDU();
				pdu.setType(PDU.GET);
			}
			else
			{
				pdu.clear();
			}
			indexByOid.clear();
			
			while (st.hasMoreTokens())
			{
				// A non-numeric token throws here, and the method then logs the error and returns
				// false.
				ID = Integer.valueOf(st.nextToken());
				if (ID == 11)
				{
					addOid(11);
					addOid(110);
					addOid(111);
					addOid(112);
					addOid(113);
					addOid(114);
					addOid(115);
				}
				else if (ID == 16)
				{
					addOid(16);
					addOid(161);
					
				}else if(ID == 17){
					addOid(17);
					addOid(171);
				}
				else
				{
					addOid(ID);
				}
			}
			return true;
		}
		catch (Exception e)
		{
			AnalysisLog.error(getMonitorName(), "public boolean initialStatistic():" + tasks, e);
			return false;
		}
	}
	// counters other than the listed ids are written as the difference to the previous value
	public void writeValue(int id,long value,byte[] buf) throws Exception{
		
		if (id == 12 || id == 13 || id == 20
				 || id == 22 
				|| id == 33 || id == 35
				|| id == 37 || id == 43)
			; 
		else{
			// The first poll of a counter has no previous value, so it writes 0; later polls write
			// the new value minus the previous one. For example, 5000 followed by 7048 gives 2048,
			// and for ids 16 and 17 that difference is divided by 1024, giving 2.
			long sum = 0;
			Long last = lastValues.get(id);
			if (last != null) sum = value - last;
			if(id == 16 ||id == 17) {
				sum /= 1024;
			}
			lastValues.put(id, value);
			value = sum;
		}
		// Id 43 is written as its raw value divided by 1024, so 10240 becomes 10.
		if(id == 43)
		{
			value /= 1024;
		}
		// The result is narrowed to int and written as 4 bytes, following the 2-byte id that
		// pollStatistics has already written.
		ByteFileUtil.putValue((int) value, 4, buf, 0);					
		buffer.write(buf);		
	}
	public Vector<? extends VariableBinding> sendRequest(Snmp snmp, PDU pdu, CommunityTarget target)
	{
		try
		{
			ResponseEvent event = snmp.send(pdu, target);
			PDU response = event.getResponse();
			// A null response means no reply arrived within the timeout and retry. Both this case
			// and an error status return null, and pollStatistics then writes no statistics for
			// this tick.
			if (response == null)
			{
				LogWriter.addMessage(LicenseChecker.currentShell.logModel, 0, "snmp request timeout");
				return null;
			}
			if (response.getErrorStatus() != 0)
			{
				LogWriter.addMessage(LicenseChecker.currentShell.logModel, 0, "snmp request error:" + response.getErrorStatusText());
				return null;
			}
			return response.getVariableBindings();
		}
		catch (Exception e)
		{
			AnalysisLog.error(getMonitorName(), "public VariableBinding sendRequest():", e);
			return null;
		}
	}
	public void pollStatistics()
	{
		byte[] bytes = new byte[4];
		Vector<? extends VariableBinding> bindings = sendRequest(snmp, pdu, target);
		if (bindings == null)
			return;
		int binding_size = bindings.size();
		VariableBinding binding;
		int id;
		String oid;
		long value;
		for (int i = 0; i < binding_size; i++)
		{
			binding = bindings.get(i);
			int start = i;
			oid = binding.getOid().toString();
			// The 2-byte id is written before the value is parsed, so a value that cannot be
			// parsed still keeps its id in the record.
			id = indexByOid.get(oid);
			ByteFileUtil.putValue(id, 2, bytes, 0);
			buffer.write(bytes, 0, 2);
			try
			{
				value = Long.valueOf(binding.toValueString());
				if (id == 11)
				{
					// sum of this value and the following six bindings
					i++;
					// Starting at start+1, this adds the next six bindings and leaves i at
					// start+7. The i-- that follows means the loop's own i++ lands on start+7
					// again, so all seven OIDs of id 11 are consumed as one statistic.
					for (int c = i + 6; i < c; i++)
					{
						value += Long.valueOf(bindings.get(i).toValueString());
					}
					i--;
					writeValue(id,value, bytes);
				}
				else if (id == 16 || id == 17)
				{
					// high and low 32 bits from two bindings
					i++;
					// The first binding supplies the upper 32 bits and the next one the lower
					// bits; for example, 1 and 5 give 4294967301.
					value = (value << 32) + Long.valueOf(bindings.get(i).toValueString());
					writeValue(id, value, bytes);
				}else {
					writeValue(id, Long.valueOf(value), bytes);
				}
			}
			catch (Exception e)
			{
				// skip the remaining bindings of a grouped statistic
				if (id == 11)
					i = start + 6;
				else if (id == 16 || id == 17)
					i = start + 1;
				try
				{
					// A failed statistic is written as four 0xff bytes, so every entry keeps its 2
					// + 4 byte layout.
					buffer.write(new byte[] { -1,-1,-1,-1});
				}
				catch (Exception e1)
				{
				}
			}
		}
	}
	@Override
	public void close()
	{
		// Closes the SNMP session and its UDP transport; a failure here is only logged.
		if (snmp != null)
			try
			{
				snmp.close();
			}
			catch (Exception e)
			{
				AnalysisLog.error(getMonitorName(), "", e);
			}
	}
	public String getMonitorName()
	{
		return "PET228";
	}
}
