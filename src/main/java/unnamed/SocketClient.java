package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;

public abstract class SocketClient implements Runnable {
  private StreamConnection connection;
  private int state=0;
  private volatile boolean running=false;
  private Thread myThread;
  private String addressURL;
  private OutputStream oStream;
  private InputStream iStream;
  
  public Hashtable map=new Hashtable();

  public SocketClient(String s,int port){
    setAddress(s,port);
  }

   /**
    * Frame layout: 4-byte header, objectID, code, then the payload. Length counts everything after
    * the header, so an empty buffer gives length 8 and a 12-byte frame.
    */
   protected final void sendFrame(int cmd,int objectID,int code,ValueBuffer buffer){
       try {
         int length;
         if (buffer==null){
             length=8;// objectID and code fields
         } else {
             length=8+buffer.getPosition();
         }
           // Example: a 10-byte payload gives length 18, header (18<<4)|cmd and a 22-byte array.
           // The length must fit in 28 bits or it is cut off by the shift.
           byte[] sendBuf=new byte[length+4];
           // header: length in the upper 28 bits, cmd in the lower 4 bits
           System.arraycopy(Enemy.toBytes((length<<4)|cmd),0,sendBuf,0,4);
           System.arraycopy(Enemy.toBytes(objectID),0,sendBuf,4,4);
           System.arraycopy(Enemy.toBytes(code),0,sendBuf,8,4);
           if (buffer!=null) {
                System.arraycopy(buffer.buffer, 0, sendBuf, 12,buffer.getPosition());
            }

         // Any write failure closes the connection, stops the read loop and resets state to 0, so a
         // later start() opens a new connection.
         oStream.write(sendBuf);
         oStream.flush();
       }catch(Exception e){
         e.printStackTrace();
         onError();
         state=0;
         close();
       }
   }
   /**
    * Returns how many bytes were consumed as whole frames. The caller keeps the rest and prepends
    * it to the next read, so 0 means nothing complete was found.
    */
   private int parseFrames(byte[] buf){
     int position=0;
     if (buf==null)
       throw new IllegalArgumentException("buf is null");
     // Fewer than 12 bytes cannot hold a header, objectID and code.
     if (buf.length<12)return 0;
     do {
       int dataLength=0,cmd=0,objectID=0,code=0;
       ValueBuffer buffer=null;
       int header=Enemy.readInt(buf,position);
       cmd=header&0x0f;
       // Masking off the cmd bits before shifting gives the 28-bit length. A header with the top
       // bit set comes out negative and is rejected below.
       dataLength=(header&(~0x0f))>>4;
       if (dataLength<8)
         throw new IllegalArgumentException("invalid frame length:"+dataLength);

       objectID=Enemy.readInt(buf,position+4);
       code=Enemy.readInt(buf,position+8);
       if (dataLength>8){
   		  // Only frames with a payload wait here. An 8-byte frame is complete once the 12-byte
   		  // check passes.
   		  if (buf.length<dataLength+4+position){//buffer not enough,wait for more data
                  return position;
                }

                buffer = new ValueBuffer(buf, dataLength, position, this);

         }
       switch(cmd){
         case 4://command frame
           switch(code){
             case 1603122901://command
               // This reads the payload, so a frame with code 1603122901 must carry data or buffer
               // is null here.
               onCommand(objectID,buffer.readInt(1));
               break;
             case 837947446://command
             {   Channel ch=findHandler(objectID);
              if (ch!=null) ch.unregister();
             }
             break;
             case -794603962://command
             {   Channel ch=findHandler(objectID);
                          if (ch!=null) ch.unregister();
                    }           
                   break;
                   
             case -476604448://command
               {   
                   break;
               }
             default:
             	throw new IllegalArgumentException("未知系统函数："+code);
           }
           
           break;
         case 2://isMethod frame
           if (objectID!=0){
           Channel ch=findHandler(objectID);
           if (ch!=null){
             ch.handle(code, buffer);
           } else {
           	throw new IllegalArgumentException("调用函数时，网络对象已被删除:"+objectID+"   "+code);  
           }
           } else {
         	onMessage(code,buffer);

           } 
           break;
           
       }
 
       // Skips the header plus the frame body. Example: dataLength 18 moves position on by 22.
       position+=(dataLength+4);
       // an incomplete frame at the tail is parsed once more data has been read
       if (buf.length-position<12) {
		break;
	}

     } while(true);
     return position;
   }
   
  /**
   * Starts the reading thread.
   */
	public final void start() {
		running = true;
		myThread = new Thread(this);
		myThread.start();
	}


  /**
   * @param s domain
   * @param port port
   * @return false if the client is running and the address was not changed
   */
  public final boolean setAddress(String s,int port) {
	if (running)
		return false;
    addressURL="socket://"+s+":"+port;
	return true;
  }

  abstract protected void onOpen();
  abstract protected void onClosed();
  abstract protected void onError();
  abstract protected void onStop();

/**
 * Stops the client and closes its streams and the connection.
 */
  public final void close(){
	running = false;
    try {
      if (iStream!=null) iStream.close();
      if (oStream!=null) oStream.close();
      if (connection!=null) ((Connection)connection).close();
      connection=null;
    } catch (IOException ex) {
    	ex.printStackTrace();
    }

  }
  abstract protected void onMessage(int arg0,ValueBuffer obj);

	/**
	 * Packs two ints and four strings into one command frame with objectID 0.
	 */
	protected void sendStrings(int gid, int sendid, String md5id, String akey, String query, String keyword) {
		ValueBuffer buffer =new ValueBuffer(this);
		buffer.writeInt(gid);
		buffer.writeInt(sendid);
		buffer.writeString(md5id);
		buffer.writeString(akey);
		buffer.writeString(query);
		buffer.writeString(keyword);
		
		sendFrame(4, 0, 2056591447, buffer);
		
	}
  
  
  abstract protected void onCommand(int cmd,int code);

  /**
   * Looks up the Channel registered in map under this objectID, or null when there is none.
   */
  private Channel findHandler(int objectID){
        return (Channel)map.get(new Integer(objectID));
  }
  
  //state 0: open the socket, giving up after three failed attempts; state 1: read and parse frames.

public void run() {
	int position=0;
	byte availableChars[] = null;
	/** Sendbuff = buff.concate(buff_tail) */
	byte buff_tail[] = null;
	int availableLength=0;
	// The loop ends only when running is cleared, by close, a failed send or read, or three failed opens.
	while (running == true) {
		switch (state) {
		case 0:
			try {
				// position counts open attempts here. Connection failures leave state at 0, so it
				// tries again up to three times before giving up.
				if (++position < 4) {
					if (connection == null)
						connection = (StreamConnection) Connector.open(addressURL);
					// A failed stream open is handled below like a failed open: the attempt is retried.
					oStream = ((OutputConnection) connection).openOutputStream();
					iStream = ((InputConnection) connection).openInputStream();
					onOpen();
					state = 1;
				} else {
					position = 0;
					running = false;
					onClosed();
					return;
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				// Clearing the connection makes the next attempt call Connector.open again.
				connection = null;
			}
			break;
		case 1:
		{
			try {
				// Blocks for one byte, then takes whatever else is already available. That byte
				// goes into slot 0, so the rest is read from offset 1. -1 means the server closed.
				int c1 = iStream.read();
				if (c1 < 0) throw new IOException("connection closed");
				availableLength=iStream.available();
				availableChars = new byte[availableLength+1];
				availableChars[0]=(byte)c1;
			} catch (Exception e1) {
				// A broken or closed connection ends the loop; after close it is no error.
				e1.printStackTrace();
				if (running) onError();
				close();
				break;
			}
			try {
				int hasRead=0;
				// Loops because read may return fewer bytes than asked for.
				while (hasRead < availableLength) {
					hasRead += iStream.read(availableChars, hasRead+1, availableLength-hasRead);
				}
				byte[] buffTmp=null;
				if (buff_tail!= null && availableChars!=null){
					buffTmp=new byte[buff_tail.length+availableChars.length];
					
					System.arraycopy(buff_tail,0,buffTmp,0,buff_tail.length);
					System.arraycopy(availableChars,0,buffTmp,buff_tail.length,availableChars.length);
				} else {
					buffTmp=availableChars;
					
				}
				availableChars=null;
				
				position=0;
				
				if (buffTmp==null) throw new IllegalArgumentException("bufftmp=null");
				position=parseFrames(buffTmp);
				// The whole buffer was used, so no tail is kept.
				if (position==buffTmp.length){
					buff_tail=null;
				} else if (position==0){//all receiving buffer is not enough, we will continue to read some more bytes to merge buff_tail. 
					buff_tail=buffTmp;
				} else {//receiving buffer has some not finished frames at the tail, we should place it at head of next read buffer.
					buff_tail=new byte[buffTmp.length-position];
					System.arraycopy(buffTmp, position, buff_tail, 0, buff_tail.length);
				}
				

				buffTmp=null;
				availableChars=null;
				position = 0;
			} catch (Exception e) {
				// A parse error drops all buffered bytes, because the framing position can no
				// longer be trusted.
				buff_tail=null;
				availableChars=null;
				e.printStackTrace();
			}
			break;
		}
		default:
			break;
		}


	}
	running = false;
	state = 0;
	onStop();
}
}
