package com.valnevel.ut;

import com.valnevel.ut.exception.ExporterException;
import com.valnevel.ut.exception.ImporterException;
import com.valnevel.ut.exception.StreamStoreException;
import com.valnevel.ut.stream.DependencyStream;
import com.valnevel.ut.stream.Stream;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StreamStore {
	private Map<Integer, StreamContainer> m_container;

	public class StreamContainer {
	    int m_id;
	    Stream  m_stream;
	    byte[]   m_data;
	    
	    StreamContainer() {
	    }

	    StreamContainer(int size, Importer importer) {
		      m_data = new byte[size];
		      importer.blob(size, m_data);
		}
	}

	public StreamStore() {
		m_container = new LinkedHashMap<Integer, StreamStore.StreamContainer>();
	}

	/**
	 * Copy constructor; copies nothing from the source store.
	 * 
	 * @param src
	 */
	public StreamStore(StreamStore src) {
	}
	
	public void clear() {
		m_container.clear();
	}
	
	/**
	 * Archive
	 * 
	 * @param importer
	 *            importer for archive
	 * @return 0 if successfully archived
	 * @throws ImporterException
	 */
	public int archive(Importer importer) throws ImporterException {
		clear();

	    short sum1 = 0;
	    short sum2 = 0;
	    
	    if ((importer.i8() == 'F') && (importer.i8() == 'S')) {
	        sum1 = (short)importer.i8();
	        sum2 = (short)importer.i8();
	    }
	    
	    try {
	    	MessageDigest md = MessageDigest.getInstance("MD5");
	    	byte[] data = new byte[((ImporterImpl)importer).data.length - 4];
	    	for (int i = 4; i < ((ImporterImpl)importer).data.length; i++) {
	    		data[i - 4] = ((ImporterImpl)importer).data[i];
	    	}
	    	data = md.digest(data);
	    	if ((sum1 != data[6]) || (sum2 != data[7])) {
	    		throw new ImporterException("Checksum not matched");
	    	}
	    }
	    catch (NoSuchAlgorithmException e) {
	    	throw new ImporterException(e);
	    }

	    int payloadSize;
	    int streamCnt = importer.i32v();

	    while (streamCnt-- > 0) {
	        int id = importer.i32v();
	        payloadSize = importer.i32v();	        
	        if ((payloadSize < 0) || (payloadSize > importer.size())) {
	        	throw new ImporterException("Invalid stream size");
	        }
	        StreamContainer stream = new StreamContainer(payloadSize, importer);
	        m_container.put(id, stream);
	    }
		return 0;
	}

	/**
	 * Archive the streamstore into the Exporter
	 * 
	 * @param exporter proper exporter for archiving streamstore
	 * @return 0 when archived
	 * @throws ExporterException 
	 */
	public int archive(Exporter exporter) throws ExporterException {
		exporter.i32v(m_container.size() & 0xffffffff);
		Iterator<Integer> it = m_container.keySet().iterator();
		while (it.hasNext()) {
			int id = it.next();
			StreamContainer sc = m_container.get(id);
			if (sc.m_data == null) {
				Exporter ex = new Exporter();
				sc.m_stream.write(ex);
				sc.m_data = new byte[ex.m_vector.size()];
				for (int i = 0; i < ex.m_vector.size(); i++) {
					sc.m_data[i] = ex.m_vector.get(i);
				}
			}
			int size = sc.m_data.length;
			exporter.i32v(id);
			exporter.i32v(size);
			exporter.blob(sc.m_data);			
		}
		try {
	    	MessageDigest md = MessageDigest.getInstance("MD5");
	    	byte[] data = new byte[exporter.m_vector.size()];
	    	for (int i = 0; i < exporter.m_vector.size(); i++) {
	    		data[i] = exporter.m_vector.get(i).byteValue();
	    	}
	    	data = md.digest(data);
			exporter.m_vector.add(0, new Byte(data[7]));
			exporter.m_vector.add(0, new Byte(data[6]));
			exporter.m_vector.add(0, new Byte((byte)'S'));
			exporter.m_vector.add(0, new Byte((byte)'F'));
	    }
	    catch (NoSuchAlgorithmException e) {
	    	throw new ExporterException(e);
	    }
		return 0;
	}

	/**
	 * Get a stream object, which is read-only object.
	 * 
	 * @param id
	 *            stream id to retrieve
	 * @return null if cannot find stream matching stream id
	 */
	public <T extends Stream> T getStream(StreamId id, Class<T> cls) {
		return getStream(id, true, cls);
	}
	
	@SuppressWarnings("unchecked")
	public <T extends Stream> T getStream(StreamId id, boolean keep, Class<T> cls) {
		Stream stream = null;
		if (m_container.containsKey(id.getValue())) {
			StreamContainer container = m_container.get(id.getValue());
			if (container.m_stream == null) {
				try {
					Class<?>[] cArg = new Class[1];
					cArg[0] = StreamId.class;
					stream = cls.getDeclaredConstructor(cArg).newInstance(id);
					stream.read(ImporterImpl.getImporter(container.m_data));
					container.m_stream = stream;
					if (!keep) {
						container.m_data = null;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					stream = null;
				}
			}
			else {
				stream = container.m_stream;
				if (!keep) {
					container.m_data = null;
				}
			}
		}
		return (T)stream;
	}

	/**
	 * Add stream to stream store
	 * @param stream stream to add
	 * @throws StreamStoreException if a stream with the same id exists
	 */
	public void addStream(Stream stream) throws StreamStoreException {
		if (!m_container.containsKey(stream.getId().getValue())) {
			StreamContainer container = new StreamContainer();
			container.m_id = stream.getId().getValue();
			container.m_stream = stream;
			m_container.put(stream.getId().getValue(), container);
		}
		else {
			throw new StreamStoreException("Duplicate stream id found");
		}
	}
	
	public <T extends Stream> T modifyStream(StreamId streamId, Class<T> cls) {
		return getStream(streamId, false, cls);
	}

	/**
	 * Get dependency list for a target stream id. A dependency iterator
	 * contains a list of stream ids, on which the target stream id dependent.
	 * 
	 * @param streamId
	 *            target stream id to retrieve dependencies
	 * @return a DependencyIterator or null if there is no dependency stream.
	 */
	public DependencyIterator getDependencyIterator(int streamId)  {
		DependencyIterator iterator = null;
		DependencyStream deps = getStream(StreamId.StreamId_ut_Dependency, DependencyStream.class);
		if (deps != null) {
			int[] list = deps.getList(streamId);
			iterator = new DependencyIterator();
			iterator.reset(list);
		} 
		return iterator;
	}

	/**
	 * Get number of streams within a StreamStore
	 * 
	 * @return return number of streams
	 */
	public int size() {
		return m_container.size() & 0xffffffff;
	}

	public boolean streamExists(int streamId) {
		if (m_container.containsKey(streamId)) {
			return true;
		}
		else {
			return false;
		}
	}

	public boolean streamExists(StreamId streamId) {
		return streamExists(streamId.getValue());
	}

	public void enumerate(StreamEnumerator enumerator) {
		Iterator<Integer> it =  m_container.keySet().iterator();
		while (it.hasNext()) {
			enumerator.setId(it.next());
		}
	}

	public StreamContainer findContainer(int streamId) {
		return m_container.get(streamId);		
	}
	/**
	 * Get the binary data of a stream.
	 * @param streamId
	 *            target stream id to retrieve stream data
	 * @return null if stream is not available, otherwise the stream data.
	 * @throws StreamStoreException if the stream has neither data nor object
	 */
	public byte[] getStreamBinary(int streamId) throws StreamStoreException {
		StreamContainer container = findContainer(streamId);
		if (container != null) {
			if (container.m_data == null) {
				if (container.m_stream == null) {
					throw new StreamStoreException("Empty stream");
				}
				else {
					Exporter exporter = new Exporter();
					container.m_stream.write(exporter);
					container.m_data = ArrayConversion.toByteArray(exporter.m_vector);
				}
			}
			return container.m_data;
		}
		else {
			return null;
		}
	}

	/**
	 * Delete a stream from this stream store
	 * 
	 * @param streamId
	 *            target stream id to delete
	 */
	public void deleteStream(StreamId streamId) {
		m_container.remove(streamId.getValue());
	}
	
	/**
	 * (Re)Set dependence list of a streamId
	 * 
	 * @param streamId
	 *            the stream id to depend on in streams
	 * @param streams
	 *            list of stream ids, that depend on a streamId. (prerequisite streams) 
	 *            No dependencies, if streams param is null.
	 * @throws StreamStoreException 
	 */
	public void addDependency(StreamId streamId, List<Integer> streams) throws StreamStoreException {
		DependencyStream deps = modifyStream(StreamId.StreamId_ut_Dependency, DependencyStream.class);
		if ((streams == null) && (deps == null)) {
			return;// nothing to do!
		}
		if (deps == null) {
			deps = new DependencyStream(StreamId.StreamId_ut_Dependency);
			addStream(deps);
		}
		if (streams != null) {
			deps.addList(streamId.getValue(), ArrayConversion.toIntArray(streams));
		} 
		else {
			deps.deleteList(streamId.getValue());
		}
	}
}
