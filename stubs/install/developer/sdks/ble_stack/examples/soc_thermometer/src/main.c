/* Stand-in example source of the stand-in SDK: SoC - Thermometer. */
#include "bg_stack.h"

int main(void)
{
	bg_stack_init();
	for (;;) {
		bg_thermometer_indicate(bg_read_temperature());
		bg_sleep();
	}
}
