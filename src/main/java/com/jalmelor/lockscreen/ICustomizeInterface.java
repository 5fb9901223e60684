/*
 * Declares the calls of the customize binder, with Stub decoding incoming Parcels by transaction
 * code and dispatching to them. Each handled transaction checks the interface token, calls the
 * method, writes a no-exception header and then any result. The code numbers are fixed in
 * onTransact and do not follow declaration order, so a client must use the same numbers and
 * argument layout.
 */
package com.jalmelor.lockscreen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICustomizeInterface extends IInterface
{
	void setTheme(String theme);
	void addLocalTheme(String theme);
	String getCurrentTheme();
	void updateWeatherIfNeed();
	String getWeatherTemp();
	String getWeatherText(int index);
	void enableLocker();
	boolean isLockerEnable();


	abstract class Stub extends Binder implements ICustomizeInterface
	{
		public Stub() {
			// Registers this object under the descriptor, so queryLocalInterface returns it to
			// same-process callers. The same string is checked on every transaction.
			attachInterface(this, "com.jalmelor.lockscreen.ICustomizeInterface");
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// Code mapping: 1 setTheme, 2 enableLocker, 3 getCurrentTheme, 4 updateWeatherIfNeed,
			// 5 getWeatherTemp, 6 getWeatherText, 7 addLocalTheme, 8 isLockerEnable. Any other
			// code falls through to Binder's default handling.
			switch(code) {
			//interface descriptor
				case IBinder.INTERFACE_TRANSACTION: {
					reply.writeString("com.jalmelor.lockscreen.ICustomizeInterface");
					return  true;
				}
				case 1: {
					// enforceInterface rejects, with a SecurityException, a parcel whose caller
					// wrote a different interface token.
					data.enforceInterface("com.jalmelor.lockscreen.ICustomizeInterface");
					setTheme(data.readString());
					reply.writeNoException();
					return true;
				}
				case 2: {
					data.enforceInterface("com.jalmelor.lockscreen.ICustomizeInterface");
					enableLocker();
					reply.writeNoException();
					return true;
				}
				case 3: {
					data.enforceInterface("com.jalmelor.lockscreen.ICustomizeInterface");
					String string = getCurrentTheme();
					reply.writeNoException();
					reply.writeString(string);
					return true;

				}
				case 4: {
					data.enforceInterface("com.jalmelor.lockscreen.ICustomizeInterface");
					updateWeatherIfNeed();
					reply.writeNoException();
					return true;
				}
				case 5: {
					data.enforceInterface("com.jalmelor.lockscreen.ICustomizeInterface");
					String temp = getWeatherTemp();
					reply.writeNoException();
					reply.writeString(temp);
					return true;
				}
				case 6: {
					data.enforceInterface("com.jalmelor.lockscreen.ICustomizeInterface");
					String text = getWeatherText(data.readInt());
					reply.writeNoException();
					reply.writeString(text);
					return true;
				}
				case 7: {
					data.enforceInterface("com.jalmelor.lockscreen.ICustomizeInterface");
					addLocalTheme(data.readString());
					reply.writeNoException();
					return true;
				}
				case 8: {
					data.enforceInterface("com.jalmelor.lockscreen.ICustomizeInterface");
					boolean result = isLockerEnable();
					reply.writeNoException();
					// The boolean is sent as an int, 1 or 0, so the client reads an int and treats
					// non-zero as true.
					reply.writeInt(result?1:0);
					return true;
				}


			}
			return super.onTransact(code, data, reply, flags);
		}

		@Override
		public IBinder asBinder() {
			// The stub is itself the binder, so it returns itself.
			return  this;
		}
	}
}
