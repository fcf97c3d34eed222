/*
 * Stands in for a branch whose target label had no instruction handle yet. It holds the real
 * opcode, one of the TYPE_ codes below and the label name, so that MyInstructionFactory can
 * rebuild the real branch later.
 */
package com.rallanix.kwe.instrument;

import org.apache.bcel.generic.BranchInstruction;
import org.apache.bcel.generic.Visitor;

public class PlaceholderBranchInstruction
extends BranchInstruction
{
	private short Type;
	private String Label;
	
	public final static short TYPE_GOTO = 1;
	public final static short TYPE_IFEQ = 2;
	public final static short TYPE_JSR = 3;
	public final static short TYPE_IF_ICMPEQ = 4;
	public final static short TYPE_IF_ICMPNE = 5;
	public final static short TYPE_IF_ICMPLT = 6;
	public final static short TYPE_IF_ICMPGE = 7;
	public final static short TYPE_IF_ICMPGT = 8;
	public final static short TYPE_IF_ICMPLE = 9;
	public final static short TYPE_IF_NULL = 10;
	public final static short TYPE_IF_NONNULL = 11;	
	
	
	protected	PlaceholderBranchInstruction(short	_OpCode,	short _Type,	String	_Label)
	{
		// The target stays null until fixUnresolvedReferences replaces this instruction on its
		// handle.
		super(_OpCode,null);
		Type = _Type;
		Label = _Label;
	}
	
	public	void	accept(Visitor _visitor)
	{
	}
	
	public	String	getLabel()
	{
		return	Label;
	}
	public	short	getType()
	{
	return	Type;
}
}
