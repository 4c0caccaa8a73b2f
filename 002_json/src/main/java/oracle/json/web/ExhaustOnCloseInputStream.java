/*
 * Wraps an input stream so that closing it first reads and discards every remaining byte, then
 * closes the wrapped stream; read, skip and available calls pass straight through to it.
 */
package oracle.json.web;

import java.io.IOException;
import java.io.InputStream;

final class ExhaustOnCloseInputStream extends InputStream
{
	private final InputStream delegate;
	private boolean closed;

	/*
		Constructor
	*/
	ExhaustOnCloseInputStream(InputStream dlg)
	{
		this.delegate = dlg;
		this.closed = false;
	}

	/*
		Overriding InputStream.close()
	*/
	@Override
	public void close() throws IOException
	{
		if( closed ) return;
		// Set before draining, so a second close returns at once; if a read throws while draining,
		// the finally block still closes the delegate.
		closed = true;
		try
		{
			// Drain whatever input is left before closing the delegate
			int res;
			byte[] buf;

			buf = new byte[1024];
			while( true )
			{
				res = delegate.read( buf );
				if( res == -1 ) break;
			}
		}
		finally
		{
			delegate.close();
		}
	}

	/*
		Overriding InputStream.read()
	*/
	@Override
	public int read() throws IOException
	{
		return( delegate.read() );		
	}

	@Override
	public int read( byte[] buf ) throws IOException
	{ return( delegate.read(buf) ); }

	@Override
	public int read( byte[] buf, int off, int len ) throws IOException
	{ return( delegate.read( buf, off, len ) ); }

	@Override
	public int available() throws IOException
	{ return( delegate.available() ); }

	@Override
	public long skip(long bytes) throws IOException
	{ return( delegate.skip( bytes ) ); }
}
