package eu.valrozo.casetool.remoteaccess.model;

import eu.valrozo.casetool.core.ISensoriaCore;
import eu.valrozo.casetool.core.blackboard.IBlackboard;
import eu.valrozo.casetool.core.toolstore.IToolStore;

import java.io.Serializable;

// This class represents a remote sensoria-core. This is a simple "structure"-
// class containing all neccessary information and the remote singletons of
// blackboard and toolstore needed to connect to a remote core.
public class RemoteCore implements ISensoriaCore, Serializable{

	private static final long serialVersionUID = 1L;
	
	private RemoteToolStore fTools;
	private RemoteBlackboard fBoard;
	private String fMyUriString;
	
	/**
	 * The URI string also serves as the core's name. Since the class is Serializable, the store
	 * and board it holds must be serializable too.
	 */
	public RemoteCore(RemoteToolStore tools, RemoteBlackboard board, String myUri){
		fTools = tools;
		fBoard = board;
		fMyUriString = myUri;
	}
	
	@Override
	public IBlackboard getBlackboard() {
		return fBoard;
	}

	@Override
	public String getName() {
		return fMyUriString;
	}

	@Override
	public IToolStore getTools() {
		return fTools;
	}

}
